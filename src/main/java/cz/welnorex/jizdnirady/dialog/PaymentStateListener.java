package cz.welnorex.jizdnirady.dialog;

/** The payment screen while a payment runs in the gateway: check, stop or wait for it. */
public interface PaymentStateListener extends WaitingForPaymentDialog.WaitingForPaymentListener, PaymentConnectionFailedDialog.PaymentWaitListener {
}
