/*
 * Shows an error message given at creation in a dialog that cannot be cancelled, and reports back
 * to the host activity through OkListener when the user acknowledges it. newInstance stores the
 * message in the arguments bundle under "errMessage". build reads it back and places it in the
 * tv_cannot_buy_yet view of the inflated layout. Both the button handler and onCancel call onOk2,
 * so the host receives the same callback either way.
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

public class CannotBuyTicketDialog extends a_2 {
    /**
     * The message is kept in the arguments bundle rather than a field, so it is still there when
     * the fragment is recreated. setCancelable(false) stops back presses and outside taps from
     * closing the dialog.
     */
    public static cz.welnorex.jizdnirady.dialog.CannotBuyTicketDialog newInstance(String errMessage) {
        Bundle arg = new Bundle();
        arg.putString("errMessage", errMessage);
        cz.welnorex.jizdnirady.dialog.CannotBuyTicketDialog fragment = new cz.welnorex.jizdnirady.dialog.CannotBuyTicketDialog();
        fragment.setArguments(arg);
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
        View dialogContentView = inflater.inflate(R.layout.cannot_buy_ticket_yet_dialog, null, false);
        ((RobotoTextView) dialogContentView.findViewById(R.id.tv_cannot_buy_yet)).setText(errMessage);
        builder.q(dialogContentView);
        builder.k(R.string.passengers_dialog_ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the host is notified. The host activity must
                // implement OkListener, or this cast throws ClassCastException.
                CannotBuyTicketDialog.this.dismiss();
                ((CannotBuyTicketDialog.OkListener) CannotBuyTicketDialog.this.getActivity()).onOk2();
            }
        });
        return builder;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // A programmatic cancel goes to the same onOk2 as the button, so OkListener is required on
        // this path too.
        super.onCancel(dialog);
        ((CannotBuyTicketDialog.OkListener) this.getActivity()).onOk2();
    }

    public interface OkListener {
        void onOk2();
    }
}
