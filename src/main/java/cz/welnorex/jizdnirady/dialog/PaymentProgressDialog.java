package cz.welnorex.jizdnirady.dialog;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cz.welnorex.jizdnirady.R;

/**
 * GooglePayProcessingDialog as the payment screen drives it while a payment runs in the app
 * (Google Pay, a remembered card): its message and its progress indicator.
 */
public class PaymentProgressDialog extends GooglePayProcessingDialog {
    public TextView messageView;
    public View progressView;

    public static PaymentProgressDialog newInstance() {
        PaymentProgressDialog fragment = new PaymentProgressDialog();
        fragment.setCancelable(false);
        return fragment;
    }

    @Override
    public a_3 build(a_3 builder, Bundle savedInstanceState) {
        a_3 result = super.build(builder, savedInstanceState);
        messageView = getWaitingText();
        progressView = rootView.findViewById(R.id.pb_progress);
        return result;
    }
}
