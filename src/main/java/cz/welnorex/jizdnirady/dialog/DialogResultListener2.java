package cz.welnorex.jizdnirady.dialog;

/** Marks the screens that take the results of the ticket dialogs. */
public interface DialogResultListener2 extends CannotBuyTicketDialog.OkListener, ConnectionErrorDialog.DialogListener {
}
