/*
 * Shows a non-cancelable alert asking whether to merge preferences after login. The yes listener
 * records that choice in the common database through appManager, which build captures from
 * CommonApplication. Both choices dismiss with state loss allowed. Every dismissal is reported to
 * the host activity, which must implement MergePrefsListener.
 */
package cz.welnorex.jizdnirady.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import cz.welnorex.jizdnirady.R;
import cz.welnorex.jizdnirady.common.CommonApplication;
import cz.welnorex.jizdnirady.common.CustomApplication;
import eu.inmite.android.lib.dialogs.a_2;

public class MergePrefsDialog extends a_2 {

    public interface MergePrefsListener {
        void onDialogDismissed();
    }

    public static final String activationTitleArgKey = MergePrefsDialog.class.getName() + ".BUNDLE_TITLE";

    public CommonApplication appManager;

    public static MergePrefsDialog newInstance() {
        MergePrefsDialog fragment = new MergePrefsDialog();
        fragment.setCancelable(false);
        return fragment;
    }

    @Override
    public a_3 build(a_3 builder, Bundle savedInstanceState) {
        builder.n(R.string.alert);
        builder.p(CustomApplication.getTitleColor());
        builder.d(CustomApplication.getButtonTextColor());
        builder.e(CustomApplication.getButtonBackground());

        // Stored before the click listeners are created, because the yes handler reads it back
        // through getAppManager.
        appManager = CommonApplication.getInstance();

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View contentView = inflater.inflate(R.layout.merge_prefs_after_login_dialog, null, false);
        builder.q(contentView);

        builder.f(true);
        builder.h(R.string.login_merge_prefs_after_login_no, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismissAllowingStateLoss avoids the exception a plain dismiss throws once the
                // activity has saved its state.
                dismissAllowingStateLoss();
            }
        });
        builder.k(R.string.login_merge_prefs_after_login_yes, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only yes writes the flag; no leaves the stored value untouched.
                getAppManager(MergePrefsDialog.this).getCommonDb().setMergePrefsAfterLogin(true);
                dismissAllowingStateLoss();
            }
        });

        return builder;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Super runs first, then the callback. The cast throws ClassCastException if the host
        // activity does not implement MergePrefsListener.
        super.onDismiss(dialog);

        ((MergePrefsListener) getActivity()).onDialogDismissed();
    }

    public static CommonApplication getAppManager(MergePrefsDialog mergePrefsDialog) {
        return mergePrefsDialog.appManager;
    }
}
