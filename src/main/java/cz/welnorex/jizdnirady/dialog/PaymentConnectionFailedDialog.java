/*
 * Non-cancelable dialog shown after the payment connection fails, offering two ways forward that
 * are both reported to the hosting activity. The wait button closes the dialog and then calls
 * onPaymentWait. The stop button calls onReturnToTickets through
 * PaymentFailureDialog.PaymentFailureListener. The same host must therefore implement both
 * interfaces, or the casts throw ClassCastException.
 */
package cz.welnorex.jizdnirady.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import cz.welnorex.jizdnirady.R;
import cz.welnorex.jizdnirady.common.CustomApplication;

import eu.inmite.android.lib.dialogs.a_2;

/**
 * Dialog shown after connection to the payment failed
 */
public class PaymentConnectionFailedDialog extends a_2
{
    /**
     * With setCancelable(false), back presses and outside taps do not close the dialog.
     */
    public static PaymentConnectionFailedDialog newInstance() {
        Bundle args = new Bundle();

        PaymentConnectionFailedDialog dialog = new PaymentConnectionFailedDialog();
        dialog.setArguments(args);
        dialog.setCancelable(false);
        return dialog;
    }

    @Override
    public a_3 build(a_3 b, Bundle savedInstanceState)
    {
        b.n(R.string.payment_fail);

// Set style colours

        b.p(CustomApplication.getThemeColorRes());
        b.d(CustomApplication.getBackgroundColorRes());
        b.e(CustomApplication.getButtonColorRes());

        Bundle args = getArguments();

        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.payment_connection_failed_dialog, null, false);
        b.q(contentView);

        // Set buttons

        b.f(true);

        b.k(R.string.payment_dialog_wait, new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The dialog is dismissed before the host callback runs.
                dismiss();
                PaymentConnectionFailedDialog.PaymentWaitListener listener = (PaymentConnectionFailedDialog.PaymentWaitListener) getActivity();
                listener.onPaymentWait();
            }
        });

        b.h(R.string.payment_dialog_stop, new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Uses the listener interface that PaymentFailureDialog declares instead of one of
                // its own.
                PaymentFailureDialog.PaymentFailureListener listener = ((PaymentFailureDialog.PaymentFailureListener) getActivity());
                listener.onReturnToTickets();
            }
        });

        return b;
    }

    public interface PaymentWaitListener
    {
        void onPaymentWait();
    }
}
