package cz.welnorex.jizdnirady.dialog;

/** The payment screen as the end of a payment: shown tickets, or what follows a failure. */
public interface PaymentDialogListener extends PaymentSuccessDialog.PaymentSuccessListener, PaymentFailureDialog.PaymentFailureListener {
}
