package cz.welnorex.jizdnirady.dialog;

/** The payment screen when the shop offers no way to pay for the basket. */
public interface TicketDialogListener extends NoPaymentTypesDialog.NoPaymentTypesListener {
}
