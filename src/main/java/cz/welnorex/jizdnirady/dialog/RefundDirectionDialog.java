/*
 * Asks whether to refund both directions of a ticket; the host activity must implement
 * RefundDirectionListener. Both actions dismiss first and then call the matching callback. Because
 * this dialog stays cancelable, cancelling by back or outside touch is also reported as
 * onRefundCancelled.
 */
package cz.welnorex.jizdnirady.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import cz.welnorex.jizdnirady.R;
import cz.welnorex.jizdnirady.common.CustomApplication;
import eu.inmite.android.lib.dialogs.a_2;

public class RefundDirectionDialog extends a_2 {

    public interface RefundDirectionListener {
        void onRefundBothDirections();
        void onRefundCancelled();
    }

    public static RefundDirectionDialog newInstance() {
        // The bundle is empty; no values are passed in.
        Bundle args = new Bundle();

        RefundDirectionDialog fragment = new RefundDirectionDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public a_3 build(a_3 builder, Bundle savedInstanceState) {
        builder.n(R.string.refund_ticket);
        builder.p(CustomApplication.getTitleColor());
        builder.d(CustomApplication.getButtonTextColor());
        builder.e(CustomApplication.getButtonBackground());

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View contentView = inflater.inflate(R.layout.refund_only_both_direction_ticket_dialog, null, false);

        builder.q(contentView);

        builder.h(R.string.passengers_dialog_cancel, v -> onCancelButtonClicked(v));
        builder.k(R.string.refund_choose_direction_ticket_dialog_both, v -> onBothDirectionsButtonClicked(v));
        return builder;
    }

    private void onCancelButtonClicked(View v) {
        dismiss();

        // The guard covers a click that arrives after the fragment has been detached.
        if (getActivity() != null) {
            ((RefundDirectionListener) getActivity()).onRefundCancelled();
        }
    }

    private void onBothDirectionsButtonClicked(View v) {
        dismiss();

        if (getActivity() != null) {
            ((RefundDirectionListener) getActivity()).onRefundBothDirections();
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);

        // Cancelling is reported the same way as the cancel action, so the host sees one outcome
        // for either path.
        dismiss();

        if (getActivity() != null) {
            ((RefundDirectionListener) getActivity()).onRefundCancelled();
        }
    }
}
