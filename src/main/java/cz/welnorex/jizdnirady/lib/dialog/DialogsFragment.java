/*
 * Keeps at most one dialog on screen for its host, always under DIALOG_TAG, and tracks it in
 * currentDialog so that each new dialog replaces the one before. A show or dismiss call made while
 * isReady() is false is queued through runWhenReady, and the same call runs again later with the
 * same arguments. Dialogs are shown in two ways: showDialog hands the old and new dialog to
 * DialogFragmentHelper.replaceDialog, while the titled and simple variants let TitledDialogFactory
 * or SimpleMessageDialog swap them and return the new one. The three nested dialog classes keep
 * their text, colours and finish flag in their arguments Bundle, and on OK or cancel they can
 * finish the host activity. onActivityCreated looks the tagged dialog up again so that
 * dismissDialog and later replacements still find it after re-creation.
 */
package cz.welnorex.jizdnirady.lib.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.view.View;

import androidx.annotation.Keep;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.bumptech.glide.Glide;

import cz.welnorex.jizdnirady.lib.task.TaskContext;
import cz.welnorex.jizdnirady.lib.task.TaskErrors;
import cz.welnorex.jizdnirady.lib.task.TaskCommon.TaskResult;

import java.util.ArrayList;

import dialogs.SimpleMessageDialog;
import dialogs.TitledDialogFactory;

import fragments.DeferredRunFragment;

import app.util.DialogFragmentHelper;

import cz.welnorex.jizdnirady.R;

public class DialogsFragment extends DeferredRunFragment {

    public static final String CLASS_NAME = DialogsFragment.class.getCanonicalName();
    /**
     * Every dialog shown here uses this one tag; it is the only way onActivityCreated and
     * dismissDialog find the dialog again after the fragment has been re-created.
     */
    public static final String DIALOG_TAG = DialogsFragment.class.getName() + ".Dialog";
    /**
     * Null before the first dialog, after dismissDialog removes one, or after re-creation when no
     * tagged dialog exists.
     */
    public DialogFragment currentDialog;
    /**
     * Read only in onActivityResult; no code in this class assigns it.
     */
    public String pendingOutputPath;

    public void showDialog(final DialogFragment dialog) {
        // The runnable captures the dialog instance, so the same object is shown once the fragment
        // is ready.
        if (!isReady()) {
            runWhenReady(new Runnable() {
                @Override
                public void run() {
                    showDialog(dialog);
                }
            });
            return;
        }

        // The previous dialog is saved before currentDialog is overwritten so the helper can
        // remove it as it adds the new one.
        DialogFragment oldDialog = this.currentDialog;

        this.currentDialog = dialog;
        DialogFragmentHelper.replaceDialog(getFragmentManager(), oldDialog, dialog, DIALOG_TAG);
    }

    public void showTaskError(final TaskContext ctx, final TaskResult result, final boolean finish, final int titleColor, final int buttonsColor, final int backgroundColor, final int textColor) {
        // An error that implements ITaskErrorWtDialog builds its own dialog, and the four colour
        // arguments are not used; any other error goes into an ErrorMsgDialog with its message
        // text from getMsg(ctx).
        if (result.getError() instanceof ITaskErrorWtDialog) {
            ITaskErrorWtDialog aErr = (ITaskErrorWtDialog)result.getError();

            showDialog(aErr.createErrorDialog(ctx, finish));
            return;
        }

        showDialog(ErrorMsgDialog.newInstance(result.getError().getMsg(ctx), finish, titleColor, buttonsColor, backgroundColor, textColor));
    }

    /**
     * Unlike showErrorMsg, this variant has no finish option and builds the dialog through
     * TitledDialogFactory, which receives the current dialog and returns the new one that is
     * stored.
     */
    public void showErrorDialog(final CharSequence msg, final int titleColor, final int buttonsColor, final int backgroundColor, final int textColor) {
        if (!isReady()) {
            runWhenReady(new Runnable() {
                @Override
                public void run() {
                    showErrorDialog(msg, titleColor, buttonsColor, backgroundColor, textColor);
                }
            });
            return;
        }

        this.currentDialog = TitledDialogFactory.show(getFragmentManager(), this.currentDialog, DIALOG_TAG, null,
                getString(R.string.error), msg, false, titleColor, buttonsColor, backgroundColor, textColor);
    }

    /**
     * Always creates the ErrorMsgDialog with finish set to true, so OK or cancel also closes the
     * host activity.
     */
    public void replaceErrorDialog(final CharSequence msg, final String negativeButtonText, final int titleColor, final int buttonsColor, final int backgroundColor, final int textColor) {
        if (!isReady()) {
            runWhenReady(new Runnable() {
                @Override
                public void run() {
                    replaceErrorDialog(msg, negativeButtonText, titleColor, buttonsColor, backgroundColor, textColor);
                }
            });
            return;
        }

        DialogFragment oldDialog = currentDialog;

        currentDialog = ErrorMsgDialog.newInstance(msg, true, titleColor, buttonsColor, backgroundColor, textColor);
        DialogFragmentHelper.replaceDialog(getFragmentManager(), oldDialog, currentDialog, DIALOG_TAG);
    }

    /**
     * Has no readiness check of its own; showDialog does the deferring.
     */
    public void showErrorMsg(final CharSequence msg, final boolean finish, final int titleColor, final int buttonsColor, final int backgroundColor, final int textColor) {
        ErrorMsgDialog dialog = ErrorMsgDialog.newInstance(msg, finish, titleColor, buttonsColor, backgroundColor, textColor);

        showDialog(dialog);
    }

    /**
     * Shortcut for a cancellable message dialog.
     */
    public void showMessage(final CharSequence msg) {
        showMessageDialog(msg, true);
    }

    public void showMessageDialog(final CharSequence message, final boolean cancellable) {
        if (!isReady()) {
            runWhenReady(new Runnable() {
                @Override
                public void run() {
                    showMessageDialog(message, cancellable);
                }
            });
            return;
        }

        // The only difference from showProgress below is the flag pair passed here: cancellable
        // from the caller, then false.
        this.currentDialog = SimpleMessageDialog.show(getFragmentManager(), this.currentDialog, DIALOG_TAG, null, message, cancellable, false, null, -1);
    }

    public void showUntitledDialog(final CharSequence message, final int titleColor, final int buttonsColor, final int backgroundColor, final int textColor) {
        if (!isReady()) {
            runWhenReady(new Runnable() {
                @Override
                public void run() {
                    showUntitledDialog(message, titleColor, buttonsColor, backgroundColor, textColor);
                }
            });
            return;
        }

        // The title passed to the factory is an empty string, so this is the titled dialog with no
        // title text.
        this.currentDialog = TitledDialogFactory.show(getFragmentManager(), this.currentDialog, DIALOG_TAG, null,
                "", message, false, titleColor, buttonsColor, backgroundColor, textColor);
    }

    public void showThanksMsg(final CharSequence msg, final boolean finish, final int titleColor, final int buttonsColor, final int backgroundColor, final int textColor) {
        ThanksMsgDialog dialog = ThanksMsgDialog.newInstance(msg, finish, titleColor, buttonsColor, backgroundColor, textColor);

        showDialog(dialog);
    }

    /**
     * Lets an error type supply its own dialog; showTaskError checks for this interface before
     * falling back to ErrorMsgDialog.
     */
    public interface ITaskErrorWtDialog extends TaskErrors.ITaskError {

        DialogFragment createErrorDialog(final TaskContext ctx, final boolean finish);
    }

    /**
     * Keeps everything it shows in the arguments Bundle set by newInstance, so the dialog can be
     * rebuilt from those arguments; the finish field is filled only when build runs.
     */
    @androidx.annotation.Keep
    public static class ErrorMsgDialog extends eu.inmite.android.lib.dialogs.a_2 {

        private static final String BUNDLE_TITLE_COLOR = ErrorMsgDialog.class.getSimpleName() + ".title_color";
        private static final String BUNDLE_BUTTONS_COLOR = ErrorMsgDialog.class.getSimpleName() + ".buttons_color";
        private static final String BUNDLE_BACKGROUND_COLOR = ErrorMsgDialog.class.getSimpleName() + ".background_color";
        private static final String BUNDLE_TEXT_COLOR = ErrorMsgDialog.class.getSimpleName() + ".text_color";

        private boolean finish;

        /**
         * Cancelable is always set to true, so back and outside taps reach onCancel, which also
         * honours the finish flag.
         */
        public static ErrorMsgDialog newInstance(final CharSequence msg, final boolean finish, final int titleColor, final int buttonsColor, final int backgroundColor, final int textColor) {
            ErrorMsgDialog dialog = new ErrorMsgDialog();
            Bundle bundle = new Bundle();

            bundle.putCharSequence("msg", msg);
            bundle.putBoolean("finish", finish);
            bundle.putInt(BUNDLE_TITLE_COLOR, titleColor);
            bundle.putInt(BUNDLE_BUTTONS_COLOR, buttonsColor);
            bundle.putInt(BUNDLE_BACKGROUND_COLOR, backgroundColor);
            bundle.putInt(BUNDLE_TEXT_COLOR, textColor);
            dialog.setArguments(bundle);
            dialog.setCancelable(true);
            return dialog;
        }

        /**
         * Reads the text, finish flag and colours from the arguments; a missing colour key reads
         * as 0 through Bundle.getInt. The OK handler dismisses the dialog first, then finishes the
         * activity only when finish is set and the dialog is still attached to one.
         */
        @Override
        public eu.inmite.android.lib.dialogs.a_2.a_3 build(final eu.inmite.android.lib.dialogs.a_2.a_3 builder, final android.os.Bundle savedInstanceState) {
            Bundle bundle = getArguments();
            CharSequence msg = bundle.getCharSequence("msg");

            finish = bundle.getBoolean("finish");

            int titleColor = bundle.getInt(BUNDLE_TITLE_COLOR);
            int buttonsColor = bundle.getInt(BUNDLE_BUTTONS_COLOR);
            int backgroundColor = bundle.getInt(BUNDLE_BACKGROUND_COLOR);
            int textColor = bundle.getInt(BUNDLE_TEXT_COLOR);

            builder.p(titleColor);
            builder.e(buttonsColor);
            builder.d(backgroundColor);
            builder.m(textColor);
            builder.o(getString(R.string.error));
            builder.g(msg);
            builder.k(android.R.string.ok, new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    dismiss();
                    if (finish && getActivity() != null) {
                        getActivity().finish();
                        return;
                    }
                }
            });
            return builder;
        }

        /**
         * Applies the same finish rule as the OK button; it depends on build having set finish
         * from the arguments.
         */
        @Override
        public void onCancel(final DialogInterface dialog) {
            super.onCancel(dialog);
            if (finish && getActivity() != null) {
                getActivity().finish();
                return;
            }
        }
    }

    /**
     * Matches ErrorMsgDialog except for the R.string.alert title and its own key prefix.
     */
    @Keep
    public static class AlertMsgDialog extends eu.inmite.android.lib.dialogs.a_2 {

        /**
         * The key prefix uses this class's simple name, so its colour keys differ from those of
         * the other two dialog classes.
         */
        private static final String BUNDLE_TITLE_COLOR = AlertMsgDialog.class.getSimpleName() + ".title_color";
        private static final String BUNDLE_BUTTONS_COLOR = AlertMsgDialog.class.getSimpleName() + ".buttons_color";
        private static final String BUNDLE_BACKGROUND_COLOR = AlertMsgDialog.class.getSimpleName() + ".background_color";
        private static final String BUNDLE_TEXT_COLOR = AlertMsgDialog.class.getSimpleName() + ".text_color";

        private boolean finish;

        public static AlertMsgDialog newInstance(final CharSequence msg, final boolean finish, final int titleColor, final int buttonsColor, final int backgroundColor, final int textColor) {
            AlertMsgDialog dialog = new AlertMsgDialog();
            Bundle bundle = new Bundle();

            bundle.putCharSequence("msg", msg);
            bundle.putBoolean("finish", finish);
            bundle.putInt(BUNDLE_TITLE_COLOR, titleColor);
            bundle.putInt(BUNDLE_BUTTONS_COLOR, buttonsColor);
            bundle.putInt(BUNDLE_BACKGROUND_COLOR, backgroundColor);
            bundle.putInt(BUNDLE_TEXT_COLOR, textColor);
            dialog.setArguments(bundle);
            dialog.setCancelable(true);
            return dialog;
        }

        @Override
        public eu.inmite.android.lib.dialogs.a_2.a_3 build(final eu.inmite.android.lib.dialogs.a_2.a_3 builder, final android.os.Bundle savedInstanceState) {
            Bundle bundle = getArguments();
            CharSequence msg = bundle.getCharSequence("msg");

            finish = bundle.getBoolean("finish");

            int titleColor = bundle.getInt(BUNDLE_TITLE_COLOR);
            int buttonsColor = bundle.getInt(BUNDLE_BUTTONS_COLOR);
            int backgroundColor = bundle.getInt(BUNDLE_BACKGROUND_COLOR);
            int textColor = bundle.getInt(BUNDLE_TEXT_COLOR);

            builder.p(titleColor);
            builder.e(buttonsColor);
            builder.d(backgroundColor);
            builder.m(textColor);
            builder.o(getString(R.string.alert));
            builder.g(msg);
            builder.k(android.R.string.ok, new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    dismiss();
                    if (finish && getActivity() != null) {
                        getActivity().finish();
                        return;
                    }
                }
            });
            return builder;
        }

        @Override
        public void onCancel(final DialogInterface dialog) {
            super.onCancel(dialog);
            if (finish && getActivity() != null) {
                getActivity().finish();
                return;
            }
        }
    }

    /**
     * The alert counterpart of showErrorDialog: a titled factory dialog with no finish option.
     */
    public void showAlertDialog(final CharSequence msg, final int titleColor, final int buttonsColor, final int backgroundColor, final int textColor) {
        if (!isReady()) {
            runWhenReady(new Runnable() {
                @Override
                public void run() {
                    showAlertDialog(msg, titleColor, buttonsColor, backgroundColor, textColor);
                }
            });
            return;
        }

        this.currentDialog = TitledDialogFactory
                .show(getFragmentManager(), this.currentDialog, DIALOG_TAG, null,
                        getString(R.string.alert),
                        msg, false, titleColor, buttonsColor, backgroundColor, textColor);
    }

    /**
     * Unlike showAlertDialog, this uses AlertMsgDialog, so the caller can have OK or cancel finish
     * the activity.
     */
    public void showAlertMsg(final CharSequence msg, final boolean finish, final int titleColor, final int buttonsColor, final int backgroundColor, final int textColor) {
        AlertMsgDialog dialog = AlertMsgDialog.newInstance(msg, finish, titleColor, buttonsColor, backgroundColor, textColor);

        showDialog(dialog);
    }

    /**
     * Matches ErrorMsgDialog except for the R.string.thanks title and its own key prefix.
     */
    @androidx.annotation.Keep
    public static class ThanksMsgDialog extends eu.inmite.android.lib.dialogs.a_2 {

        private static final String BUNDLE_TITLE_COLOR = ThanksMsgDialog.class.getSimpleName() + ".title_color";
        private static final String BUNDLE_BUTTONS_COLOR = ThanksMsgDialog.class.getSimpleName() + ".buttons_color";
        private static final String BUNDLE_BACKGROUND_COLOR = ThanksMsgDialog.class.getSimpleName() + ".background_color";
        private static final String BUNDLE_TEXT_COLOR = ThanksMsgDialog.class.getSimpleName() + ".text_color";

        private boolean finish;

        public static ThanksMsgDialog newInstance(final CharSequence msg, final boolean finish, final int titleColor, final int buttonsColor, final int backgroundColor, final int textColor) {
            ThanksMsgDialog dialog = new ThanksMsgDialog();
            Bundle bundle = new Bundle();

            bundle.putCharSequence("msg", msg);
            bundle.putBoolean("finish", finish);
            bundle.putInt(BUNDLE_TITLE_COLOR, titleColor);
            bundle.putInt(BUNDLE_BUTTONS_COLOR, buttonsColor);
            bundle.putInt(BUNDLE_BACKGROUND_COLOR, backgroundColor);
            bundle.putInt(BUNDLE_TEXT_COLOR, textColor);
            dialog.setArguments(bundle);
            dialog.setCancelable(true);
            return dialog;
        }

        @Override
        public eu.inmite.android.lib.dialogs.a_2.a_3 build(final eu.inmite.android.lib.dialogs.a_2.a_3 builder, final android.os.Bundle savedInstanceState) {
            Bundle bundle = getArguments();
            CharSequence msg = bundle.getCharSequence("msg");

            finish = bundle.getBoolean("finish");

            int titleColor = bundle.getInt(BUNDLE_TITLE_COLOR);
            int buttonsColor = bundle.getInt(BUNDLE_BUTTONS_COLOR);
            int backgroundColor = bundle.getInt(BUNDLE_BACKGROUND_COLOR);
            int textColor = bundle.getInt(BUNDLE_TEXT_COLOR);

            builder.p(titleColor);
            builder.e(buttonsColor);
            builder.d(backgroundColor);
            builder.m(textColor);
            builder.o(getString(R.string.thanks));
            builder.g(msg);
            builder.k(android.R.string.ok, new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    dismiss();
                    if (finish && getActivity() != null) {
                        getActivity().finish();
                        return;
                    }
                }
            });
            return builder;
        }

        @Override
        public void onCancel(final DialogInterface dialog) {
            super.onCancel(dialog);
            if (finish && getActivity() != null) {
                getActivity().finish();
                return;
            }
        }
    }

    // ---- the same dialogs under the names the screens call them by ----

    public void showInfo(final CharSequence msg, final int titleColor, final int buttonsColor, final int backgroundColor, final int textColor) {
        // showInfo and showWarning both lead to the same alert-titled dialog; their names do not
        // change the title.
        showAlertDialog(msg, titleColor, buttonsColor, backgroundColor, textColor);
    }

    public void showWarning(final CharSequence msg, final int titleColor, final int buttonsColor, final int backgroundColor, final int textColor) {
        showAlertDialog(msg, titleColor, buttonsColor, backgroundColor, textColor);
    }

    public void showError(final CharSequence msg, final int titleColor, final int buttonsColor, final int backgroundColor, final int textColor) {
        // Both error aliases lead to showErrorDialog and so cannot finish the activity.
        showErrorDialog(msg, titleColor, buttonsColor, backgroundColor, textColor);
    }

    public void showErrorMessage(final CharSequence msg, final int titleColor, final int buttonsColor, final int backgroundColor, final int textColor) {
        showErrorDialog(msg, titleColor, buttonsColor, backgroundColor, textColor);
    }

    public void showMessage(final CharSequence msg, final int titleColor, final int buttonsColor, final int backgroundColor, final int textColor) {
        // Unlike the one-argument showMessage, this overload shows the untitled factory dialog
        // with colours, not a SimpleMessageDialog.
        showUntitledDialog(msg, titleColor, buttonsColor, backgroundColor, textColor);
    }

    public void showMessageDialog(final CharSequence msg, final boolean finish, final int titleColor, final int buttonsColor, final int backgroundColor, final int textColor) {
        // This overload leads to AlertMsgDialog, not to the SimpleMessageDialog of the
        // two-argument showMessageDialog.
        showAlertMsg(msg, finish, titleColor, buttonsColor, backgroundColor, textColor);
    }

    public void showError(final TaskContext ctx, final TaskResult result, final boolean finish, final int titleColor, final int buttonsColor, final int backgroundColor, final int textColor) {
        // All four task-result aliases here lead straight to showTaskError.
        showTaskError(ctx, result, finish, titleColor, buttonsColor, backgroundColor, textColor);
    }

    public void handleError(final TaskContext ctx, final TaskResult result, final boolean finish, final int titleColor, final int buttonsColor, final int backgroundColor, final int textColor) {
        showTaskError(ctx, result, finish, titleColor, buttonsColor, backgroundColor, textColor);
    }

    public void showResultError(final TaskContext ctx, final TaskResult result, final boolean finish, final int titleColor, final int buttonsColor, final int backgroundColor, final int textColor) {
        showTaskError(ctx, result, finish, titleColor, buttonsColor, backgroundColor, textColor);
    }

    public void showErrorForResult(final TaskContext ctx, final TaskResult result, final boolean finish, final int titleColor, final int buttonsColor, final int backgroundColor, final int textColor) {
        showTaskError(ctx, result, finish, titleColor, buttonsColor, backgroundColor, textColor);
    }

    /** A message with a spinner in place of the current dialog; dismissDialog closes it. */
    public void showProgress(final CharSequence message) {
        if (!isReady()) {
            runWhenReady(new Runnable() {
                @Override
                public void run() {
                    showProgress(message);
                }
            });
            return;
        }

        // Passes false as the cancellable flag and true as the flag after it.
        this.currentDialog = SimpleMessageDialog.show(getFragmentManager(), this.currentDialog, DIALOG_TAG, null, message, false, true, null, -1);
    }

    /** Closes the spinner of showProgress. */
    public void hideProgress() {
        // Works only while the progress dialog is current, because dismissDialog removes nothing
        // but SimpleMessageDialog instances.
        dismissDialog();
    }

    /** The activity that owns the dialogs fragment. */
    public interface DialogsFragmentProvider {

        /**
         * Lets code that holds the activity reach its DialogsFragment.
         */
        DialogsFragment getDialogsFragment();
    }

    /**
     * Adds no members to DialogsFragmentProvider.
     */
    public interface DialogsFragmentHost extends DialogsFragmentProvider {
    }

    /**
     * Also deferred until ready, so a dismiss queued after a show runs after that show.
     */
    public void dismissDialog() {
        if (!isReady()) {
            runWhenReady(new Runnable() {
                @Override
                public void run() {
                    dismissDialog();
                }
            });
            return;
        }

        FragmentManager fm = getFragmentManager();

        if (this.currentDialog == null) {
            // check if there is dialog after view restore
            this.currentDialog = (DialogFragment)fm.findFragmentByTag(DIALOG_TAG);
        }
        // Only a SimpleMessageDialog is removed; a titled, error, alert or thanks dialog stays on
        // screen, and currentDialog keeps pointing to it.
        if (this.currentDialog instanceof SimpleMessageDialog) {
            fm.beginTransaction().remove(this.currentDialog).commit();
            this.currentDialog = null;
        }
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // After re-creation this picks up a dialog the fragment manager restored under DIALOG_TAG,
        // or null if there is none, so the next show replaces that dialog instead of stacking a
        // second one.
        currentDialog = (DialogFragment)getFragmentManager().findFragmentByTag(DIALOG_TAG);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        // Handles only request code 100; every other code goes to the superclass.
        switch (requestCode) {
            case 100:
                if (resultCode == Activity.RESULT_OK) {
                    ArrayList<String> matches = intent.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);

                    // For a non-empty result list, Glide.get is called with the context that
                    // DialogFragmentHelper.resolveContext returns for pendingOutputPath, or with
                    // the activity when that path is null; a cancelled result or an empty or
                    // missing list does nothing.
                    if ((matches != null) && (matches.size() > 0)) {
                        if (pendingOutputPath != null) {
                            Glide.get(DialogFragmentHelper.resolveContext(getActivity(), pendingOutputPath));
                            return;
                        }
                        Glide.get(getActivity());
                        return;
                    }
                    return;
                }
                return;
            default:
                super.onActivityResult(requestCode, resultCode, intent);
                return;
        }
    }
}
