package cz.welnorex.jizdnirady.dialog;

/** The regional tickets screen, told that the buyer goes on with a large number of tickets (CountWarningDialog). */
public interface CountWarningDialogListener {
    void startCheckout();
}
