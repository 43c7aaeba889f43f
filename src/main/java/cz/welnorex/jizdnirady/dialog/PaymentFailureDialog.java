/*
 * Reports a failed payment and, when the user presses OK or cancels, forwards one of four outcomes
 * to the hosting activity through PaymentFailureListener. build reads the error code, message,
 * stage flag and ticket from the arguments that newInstance stores. It keeps the code and the
 * stage flag in fields and picks the title and the message text. notifyListener later chooses the
 * callback from those two fields alone, so build must run first, and the host must implement
 * PaymentFailureListener.
 */
package cz.welnorex.jizdnirady.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.bellenor.roboto.RobotoTextView;

import cz.welnorex.jizdnirady.R;
import cz.welnorex.jizdnirady.common.CustomApplication;
import cz.welnorex.jizdnirady.db.CommonDb;

import eu.inmite.android.lib.dialogs.a_2;

import app.util2.TicketText;

/**
 * Dialog shown after a payment process failed (before or after payment was started)
 */
public class PaymentFailureDialog extends a_2
{
    /**
     * Both fields are set in build from the arguments; notifyListener routes on the pair.
     */
    public int errCode;
    public boolean isAfterPaymentStart;

    public static PaymentFailureDialog newInstance(int errCode, String errMessage, boolean isAfterPaymentStart, CommonDb.Ticket ticket) {
        Bundle args = new Bundle();
        args.putInt("errCode", errCode);
        args.putString("errMessage", errMessage);
        args.putBoolean("isAfterPaymentStart", isAfterPaymentStart);
        args.putParcelable("ticket", ticket);

        PaymentFailureDialog dialog = new PaymentFailureDialog();
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public a_3 build(a_3 b, Bundle savedInstanceState)
    {
        Bundle args = getArguments();
        errCode = args.getInt("errCode");
        String errMessage = args.getString("errMessage");
        isAfterPaymentStart = args.getBoolean("isAfterPaymentStart");
        CommonDb.Ticket ticket = args.getParcelable("ticket");

        // Codes 4308 and 4309 get the R.string.alert title; every other code gets
        // R.string.payment_fail.
        if (errCode != 4309 && errCode != 4308)
        {
            b.n(R.string.payment_fail);
        }
        else
        {
            b.n(R.string.alert);
        }

// Set style colours

        b.p(CustomApplication.getThemeColorRes());
        b.d(CustomApplication.getBackgroundColorRes());
        b.e(CustomApplication.getButtonColorRes());

        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.payment_failure_dialog, null, false);

        RobotoTextView errorTextView = (RobotoTextView) contentView.findViewById(R.id.tv_error_message);
        // Placeholders are expanded only before payment start, only for code 4302 and only when
        // the message contains "[". For example, code 4302 with such a message goes through
        // TicketText.expandTicketPlaceholders with the ticket, while the same message after
        // payment start is shown as it is.
        if (!isAfterPaymentStart && errCode == 4302 && errMessage != null && errMessage.contains("["))
        {
            errorTextView.setText(TicketText.expandTicketPlaceholders(errMessage, ticket));
        }
        else
        {
            errorTextView.setText(errMessage);
        }

        b.q(contentView);

        // Set buttons

        b.k(R.string.passengers_dialog_ok, this::onOkClicked);

        return b;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Cancelling, for example with back, notifies the host the same way the OK button does.
        notifyListener();
    }

    private void onOkClicked(View v)
    {
        dismiss();
        notifyListener();
    }

    public void notifyListener()
    {
        // A detached dialog has no activity to cast, so nothing is reported.
        if (getActivity() == null)
        {
            return;
        }

        // Before payment start
        if (!isAfterPaymentStart)
        {
            // Before payment start, 4300 aborts, 4308 and 4309 close the flow, 4302 retries, and
            // any other code returns to tickets.
            if (errCode == 4300)
            {
                PaymentFailureListener listener = (PaymentFailureDialog.PaymentFailureListener) getActivity();
                listener.onAbortPayment();
            }
            else if (errCode == 4309 || errCode == 4308)
            {
                PaymentFailureListener listener = (PaymentFailureDialog.PaymentFailureListener) getActivity();
                listener.onCloseFlow();
            }
            else if (errCode == 4302)
            {
                PaymentFailureListener listener = (PaymentFailureDialog.PaymentFailureListener) getActivity();
                listener.onRetryPayment();
            }
            else
            {
                PaymentFailureListener listener = (PaymentFailureDialog.PaymentFailureListener) getActivity();
                listener.onReturnToTickets();
            }
        }
        else
        {
            // after payment start
            if (errCode == 4301)
            {
                PaymentFailureListener listener = (PaymentFailureDialog.PaymentFailureListener) getActivity();
                listener.onCloseFlow();
            }
            else if (errCode == 4303 || errCode == 4305 || errCode == 4205)
            {
                PaymentFailureListener listener = (PaymentFailureDialog.PaymentFailureListener) getActivity();
                listener.onReturnToTickets();
            }
            else
            {
                // After payment start the mapping differs: 4301 closes the flow, 4303, 4305 and
                // 4205 return to tickets, and everything else retries. So 4300 retries here, while
                // before payment start it aborts.
                PaymentFailureListener listener = (PaymentFailureDialog.PaymentFailureListener) getActivity();
                listener.onRetryPayment();
            }
        }
    }

    public interface PaymentFailureListener
    {
        void onRetryPayment();

        void onCloseFlow();

        void onReturnToTickets();

        void onAbortPayment();
    }
}
