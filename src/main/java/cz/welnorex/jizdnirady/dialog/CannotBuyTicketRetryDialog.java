/*
 * Shows the same kind of error message but offers two outcomes. The host activity, which must
 * implement RetryListener, gets onOk when the user gives up and onTryAgain when the user asks to
 * retry. The message comes from the "errMessage" argument and is shown in the tv_cannot_buy_yet
 * view of cannot_buy_ticket_with_retry_dialog. A cancel is routed to onOk, so only the try-again
 * button leads to a retry.
 */
package cz.welnorex.jizdnirady.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.bellenor.roboto.RobotoTextView;

import cz.welnorex.jizdnirady.R;
import cz.welnorex.jizdnirady.common.CustomApplication;

import eu.inmite.android.lib.dialogs.a_2;

public class CannotBuyTicketRetryDialog extends a_2 {
    public static cz.welnorex.jizdnirady.dialog.CannotBuyTicketRetryDialog newInstance(String errMessage) {
        Bundle arg = new Bundle();
        arg.putString("errMessage", errMessage);
        cz.welnorex.jizdnirady.dialog.CannotBuyTicketRetryDialog fragment = new cz.welnorex.jizdnirady.dialog.CannotBuyTicketRetryDialog();
        fragment.setArguments(arg);
        // Back presses and outside taps do not close the dialog, so the user has to pick one of
        // the two buttons.
        fragment.setCancelable(false);
        return fragment;
    }

    @Override
    public a_3 build(a_3 builder, Bundle savedInstanceState) {
        builder.n(R.string.error);
        builder.p(CustomApplication.getDialogTitleStyle());
        builder.d(CustomApplication.getDialogButtonStyle());
        builder.e(CustomApplication.getDialogBackgroundStyle());
        String errMessage = this.getArguments().getString("errMessage");
        LayoutInflater inflater = LayoutInflater.from(this.getActivity());
        View dialogContentView = inflater.inflate(R.layout.cannot_buy_ticket_with_retry_dialog, null, false);
        ((RobotoTextView) dialogContentView.findViewById(R.id.tv_cannot_buy_yet)).setText(errMessage);
        builder.q(dialogContentView);
        builder.k(R.string.cannot_buy_ticket_with_retry_dialog_ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both button handlers dismiss first and only then cast the activity and call it.
                CannotBuyTicketRetryDialog.this.dismiss();
                ((CannotBuyTicketRetryDialog.RetryListener) CannotBuyTicketRetryDialog.this.getActivity()).onOk();
            }
        });
        builder.h(R.string.cannot_buy_ticket_with_retry_dialog_try_again, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This is the only path that reaches onTryAgain.
                CannotBuyTicketRetryDialog.this.dismiss();
                ((CannotBuyTicketRetryDialog.RetryListener) CannotBuyTicketRetryDialog.this.getActivity()).onTryAgain();
            }
        });
        return builder;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // A cancel counts as giving up, not as a retry, and ends in the same onOk as the first
        // button.
        super.onCancel(dialog);
        ((CannotBuyTicketRetryDialog.RetryListener) this.getActivity()).onOk();
    }

    public interface RetryListener {
        void onOk();
        void onTryAgain();
    }
}
