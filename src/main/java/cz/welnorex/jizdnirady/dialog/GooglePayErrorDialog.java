/*
 * Shows an error dialog about a failed Google Pay connection, reusing the payment result layout
 * with its message replaced. When the user confirms, it sends them back to the tickets screen
 * through the host activity.
 */
package cz.welnorex.jizdnirady.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.bellenor.roboto.RobotoTextView;

import cz.welnorex.jizdnirady.R;

import eu.inmite.android.lib.dialogs.a_2;

public class GooglePayErrorDialog extends a_2 {
    public static GooglePayErrorDialog newInstance() {
        return new GooglePayErrorDialog();
    }

    @Override
    public a_3 build(a_3 builder, Bundle savedInstanceState) {
        builder.n(R.string.error);

        View view = LayoutInflater.from(getActivity()).inflate(R.layout.payment_possibly_successful_dialog, null, false);

        RobotoTextView errorMessage = view.findViewById(R.id.tv_error_message);
        errorMessage.setText(R.string.payment_dialog_google_pay_connection_failed);

        builder.q(view);

        // The host activity must implement PaymentFailureDialog.PaymentFailureListener, otherwise
        // the cast in this handler throws ClassCastException.
        builder.k(R.string.passengers_dialog_ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((PaymentFailureDialog.PaymentFailureListener) getActivity()).onReturnToTickets();
            }
        });

        return builder;
    }
}
