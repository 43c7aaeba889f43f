package cz.welnorex.jizdnirady.dialog;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cz.welnorex.jizdnirady.R;
import cz.welnorex.jizdnirady.common.CustomApplication;

/**
 * WaitingForPaymentDialog as the payment screen drives it while the payment runs in the gateway
 * (Custom Tabs or the browser): its status text, the check button (positive) and the stop button
 * (negative), which the screen enables while the gateway is open.
 */
public class PaymentProcessingDialog extends WaitingForPaymentDialog {
    public TextView statusView;
    public TextView negativeButton;
    public View contentView;

    public static PaymentProcessingDialog newInstance(boolean oneClick) {
        Bundle args = new Bundle();
        args.putBoolean("oneClick", oneClick);
        PaymentProcessingDialog fragment = new PaymentProcessingDialog();
        fragment.setArguments(args);
        fragment.setCancelable(false);
        return fragment;
    }

    @Override
    public a_3 build(a_3 builder, Bundle savedInstanceState) {
        a_3 result = super.build(builder, savedInstanceState);
        statusView = getWaitingTextView();
        negativeButton = getStopPaymentButton();
        contentView = statusView.getRootView();
        return result;
    }

    public TextView getPositiveButton() {
        return getCheckPaymentButton();
    }

    /** The status tells where the payment is finished: the in-app gateway or the browser. */
    public void setCustomTabsMode(boolean customTabs) {
        if (statusView != null) {
            statusView.setText(customTabs ? R.string.payment_dialog_finish_in_payment_gateway : R.string.payment_dialog_finish_in_browser);
        }
    }

    public void setCancelEnabled(boolean enabled) {
        if (negativeButton != null) {
            negativeButton.setEnabled(enabled);
            negativeButton.setTextColor(getResources().getColor(enabled ? CustomApplication.getDialogButtonColor() : R.color.primary_normal_disabled));
        }
    }
}
