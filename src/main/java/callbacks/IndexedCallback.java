package callbacks;

import cz.welnorex.jizdnirady.dialog.CheckoutDialogListener;
import cz.welnorex.jizdnirady.esws.EswsPayment;
import cz.welnorex.jizdnirady.view.PaymentButtonView;

/** A payment type button's tap, handed to the payment screen (new IndexedCallback(screen, 9)). */
public class IndexedCallback implements PaymentButtonView.OnPaymentSelectedListener {
    private final Object owner;

    public IndexedCallback(Object owner, int kind) {
        // kind numbers the call site; this class serves only one.
        this.owner = owner;
    }

    @Override
    public void onPaymentSelected(EswsPayment.EswsPaymentTypeInfo type) {
        ((CheckoutDialogListener) owner).onPaymentSelected(type);
    }
}
