package cz.welnorex.jizdnirady.dialog;

/**
 * A form screen that shows its errors in an ErrorDialog or a PaymentDataErrorDialog: told the
 * error id when the dialog closes, so that it can return to the field the error is about. A screen
 * with no fields to return to (LogoutActivity) keeps the default.
 */
public interface DialogActionListener {

    default void onErrorDialogClosed(int errorId) {
    }
}
