package cz.welnorex.jizdnirady.dialog;

import cz.welnorex.jizdnirady.view.PaymentButtonView;

/** The payment screen's choice among the payment types of the basket. */
public interface CheckoutDialogListener extends PaymentButtonView.OnPaymentSelectedListener {
}
