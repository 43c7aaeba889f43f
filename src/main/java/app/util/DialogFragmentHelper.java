package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Parcelable;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

/**
 * Helpers for dialog fragments: one dialog per tag, parameters in the arguments, and a tag per
 * fragment under which it owns its tasks.
 */
public final class DialogFragmentHelper {

    private static final String ARG_PARAM = DialogFragmentHelper.class.getName() + ".PARAM";

    private DialogFragmentHelper() {
    }

    /** Removes old (unless it is the new one) and adds the new dialog under tag. */
    public static void replaceDialog(FragmentManager fm, DialogFragment oldDialog, DialogFragment newDialog, String tag) {
        androidx.fragment.app.FragmentTransaction transaction = fm.beginTransaction();
        Fragment previous = oldDialog != null ? oldDialog : fm.findFragmentByTag(tag);
        if (previous != null && previous != newDialog && previous.isAdded()) {
            transaction.remove(previous);
        }
        if (newDialog != null) {
            transaction.add(newDialog, tag);
        }
        transaction.commitAllowingStateLoss();
    }

    public static <T extends Fragment> T setParam(T fragment, Parcelable param) {
        Bundle args = fragment.getArguments() != null ? fragment.getArguments() : new Bundle();
        args.putParcelable(ARG_PARAM, param);
        fragment.setArguments(args);
        return fragment;
    }

    public static Parcelable getParam(Fragment fragment) {
        Bundle args = fragment.getArguments();
        return args == null ? null : args.getParcelable(ARG_PARAM);
    }

    /**
     * Tag under which a fragment owns its tasks: its fragment tag, which TaskFragment looks the
     * owner up by. It stays the same for the fragment recreated in the same place, so results of
     * its tasks find it again.
     */
    public static String createTag(Fragment fragment) {
        return fragment.getTag();
    }

    public static String getOwnerId(Fragment fragment) {
        return createTag(fragment);
    }

    public static String createRequestTag(Fragment fragment) {
        return createTag(fragment);
    }

    public static String getRequestTag(Fragment fragment) {
        return createTag(fragment);
    }

    public static String tagFor(Fragment fragment) {
        return createTag(fragment);
    }

    /** Context of the named package, the activity itself when there is no such package. */
    public static Context resolveContext(Activity activity, String packageName) {
        try {
            return activity.createPackageContext(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return activity;
        }
    }
}
