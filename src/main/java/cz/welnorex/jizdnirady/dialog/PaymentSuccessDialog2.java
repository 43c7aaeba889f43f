/*
 * Non-cancelable dialog shown after a successful payment. Its only button closes it and opens
 * MainActivity with the payment-result intent for the ticket id given to newInstance. The ticket
 * id goes through the arguments bundle and is captured by the button lambda. The context for the
 * intent comes from the GlobalContext singleton, stored in sessionManager during build.
 */
package cz.welnorex.jizdnirady.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import cz.welnorex.jizdnirady.R;
import cz.welnorex.jizdnirady.activity.MainActivity;
import cz.welnorex.jizdnirady.common.CustomApplication;
import cz.welnorex.jizdnirady.common.GlobalContext;

import eu.inmite.android.lib.dialogs.a_2;

/**
 * Dialog shown after a payment process was finished successfully.
 */
public class PaymentSuccessDialog2 extends a_2
{
    /**
     * Assigned in build, so onShowTicketsClicked relies on build having run first.
     */
    public GlobalContext sessionManager;

    public static PaymentSuccessDialog2 newInstance(String ticketId) {
        Bundle args = new Bundle();
        args.putString("ticketId", ticketId);

        PaymentSuccessDialog2 dialog = new PaymentSuccessDialog2();
        dialog.setArguments(args);
        dialog.setCancelable(false);
        return dialog;
    }

    @Override
    public a_3 build(a_3 b, Bundle savedInstanceState)
    {
        b.n(R.string.payment_success);

// Set style colours

        b.p(CustomApplication.getThemeColorRes());
        b.d(CustomApplication.getBackgroundColorRes());
        b.e(CustomApplication.getButtonColorRes());

        String ticketId = getArguments().getString("ticketId");
        sessionManager = GlobalContext.getInstance();

        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.payment_already_successful_dialog, null, false);
        b.q(contentView);

        // Set buttons

        b.k(R.string.payment_show_tickets, (v) -> onShowTicketsClicked(ticketId, v));

        return b;
    }

    public final void onShowTicketsClicked(String ticketId, View v)
    {
        // The intent is built with sessionManager's context rather than getActivity().
        dismiss();
        startActivity(MainActivity.createPaymentResultIntent(sessionManager.getContext(), true, ticketId));
    }
}
