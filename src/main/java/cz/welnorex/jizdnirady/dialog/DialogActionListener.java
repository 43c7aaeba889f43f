package cz.welnorex.jizdnirady.dialog;

/** The screen behind PaymentDataErrorDialog: it is told which error the closed dialog showed. */
public interface DialogActionListener {
    void onErrorDialogClosed(int errorId);
}
