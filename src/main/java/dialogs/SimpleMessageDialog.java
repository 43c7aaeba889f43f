/*
 * show, or fill on an existing object, stores id, message, progress flag, title and theme in the
 * fragment arguments and sets cancelability. onCreateDialog builds from them either a plain
 * AlertDialog or an indeterminate ProgressDialog, and onCancel publishes the stored id to the
 * parent fragment manager.
 */
package dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import app.util.DialogFragmentHelper;
import app.util.DialogKeys;

/**
 * A message, or a message with a spinner, without buttons. A cancel sends a fragment result under
 * DialogKeys.PROGRESS_DIALOG_KEY carrying the dialog's id, so the screen can stop its work.
 */
public class SimpleMessageDialog extends DialogFragment {

    public static final String TAG = SimpleMessageDialog.class.getName();
    /**
     * Key of the id inside the fragment result; listeners on PROGRESS_DIALOG_KEY read it to tell
     * which dialog was cancelled, since every instance sends under that one key.
     */
    public static final String RESULT_ID = "RESULT_BUNDLE_DIALOG_ID";
    private static final String ARG_ID = "id";
    private static final String ARG_MESSAGE = "message";
    private static final String ARG_PROGRESS = "progress";
    private static final String ARG_TITLE = "title";
    private static final String ARG_THEME = "theme";

    /**
     * Shows the dialog under tag in place of current (dismissed when it is another dialog).
     * themeResId -1 keeps the activity's dialog theme.
     */
    public static SimpleMessageDialog show(FragmentManager fm, DialogFragment current, String tag, String id,
            CharSequence message, boolean cancelable, boolean progress, CharSequence title, int themeResId) {
        SimpleMessageDialog dialog = new SimpleMessageDialog();
        fill(dialog, id, message, cancelable, progress, title, themeResId);
        DialogFragmentHelper.replaceDialog(fm, current, dialog, tag);
        return dialog;
    }

    /**
     * Public so an already created dialog can get its arguments without being shown; it replaces
     * any arguments set before.
     */
    public static void fill(SimpleMessageDialog dialog, String id, CharSequence message, boolean cancelable,
            boolean progress, CharSequence title, int themeResId) {
        Bundle args = new Bundle();
        args.putString(ARG_ID, id);
        args.putCharSequence(ARG_MESSAGE, message);
        args.putBoolean(ARG_PROGRESS, progress);
        args.putCharSequence(ARG_TITLE, title);
        args.putInt(ARG_THEME, themeResId);
        dialog.setArguments(args);
        dialog.setCancelable(cancelable);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = requireArguments();
        // A missing theme reads as -1; only a positive resource id picks a theme, so -1 and 0 both
        // keep the activity's dialog theme.
        int theme = args.getInt(ARG_THEME, -1);
        CharSequence title = args.getCharSequence(ARG_TITLE);
        if (!args.getBoolean(ARG_PROGRESS)) {
            AlertDialog.Builder builder = theme > 0 ? new AlertDialog.Builder(requireActivity(), theme)
                    : new AlertDialog.Builder(requireActivity());
            return builder.setTitle(title).setMessage(args.getCharSequence(ARG_MESSAGE)).create();
        }
        ProgressDialog dialog = theme > 0 ? new ProgressDialog(requireActivity(), theme) : new ProgressDialog(requireActivity());
        dialog.setIndeterminate(true);
        dialog.setMessage(args.getCharSequence(ARG_MESSAGE));
        // Unlike the alert branch, which passes the title even when null, the progress branch sets
        // it only when one was given.
        if (title != null) {
            dialog.setTitle(title);
        }
        return dialog;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        Bundle result = new Bundle();
        result.putString(RESULT_ID, requireArguments().getString(ARG_ID));
        // Sent only on cancel, not on a plain dismiss, and through the manager the fragment
        // belongs to, so listeners must be registered there.
        getParentFragmentManager().setFragmentResult(DialogKeys.PROGRESS_DIALOG_KEY, result);
    }
}
