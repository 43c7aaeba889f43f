/*
 * Creates a ProgressMessageDialog, hands it with the id, message, cancelable flag and theme to
 * SimpleMessageDialog.fill, then passes it with the current dialog and tag to
 * DialogFragmentHelper.replaceDialog and returns it.
 */
package a8;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import dialogs.SimpleMessageDialog;

/** Progress form of SimpleMessageDialog: a message with a spinner. */
public class ProgressMessageDialog extends SimpleMessageDialog {

    public static ProgressMessageDialog show(FragmentManager fm, DialogFragment current, String tag, String id, CharSequence message,
            boolean cancelable, int themeResId) {
        ProgressMessageDialog dialog = new ProgressMessageDialog();
        SimpleMessageDialog.fill(dialog, id, message, cancelable, true, null, themeResId);
        app.util.DialogFragmentHelper.replaceDialog(fm, current, dialog, tag);
        return dialog;
    }
}
