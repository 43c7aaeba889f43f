/*
 * Asks whether a return ticket should be refunded one way or both ways. The answer, or a
 * cancellation, is reported to the host activity, which must implement RefundDirectionListener.
 */
package cz.welnorex.jizdnirady.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import cz.welnorex.jizdnirady.R;
import cz.welnorex.jizdnirady.common.CustomApplication;

import eu.inmite.android.lib.dialogs.a_2;

public class RefundDirectionDialog2 extends a_2 {
	public static RefundDirectionDialog2 newInstance() {
		Bundle b = new Bundle();
		RefundDirectionDialog2 r = new RefundDirectionDialog2();
		r.setArguments(b);
		return r;
	}
	
	@Override
	public a_2.a_3 build(a_2.a_3 builder, Bundle savedInstanceState) {
		builder.n(R.string.refund_ticket);
		builder.p(CustomApplication.getDialogTitleStyle());
		builder.d(CustomApplication.getDialogButtonStyle());
		builder.e(CustomApplication.getDialogMessageStyle());

		View v = LayoutInflater.from(getActivity()).inflate(R.layout.refund_both_direction_ticket_dialog, null, false);
		
		builder.q(v);
		builder.f(true);
		
		// The one-direction choice uses the negative button and the both-directions choice the
		// positive one.
		builder.h(R.string.refund_choose_direction_ticket_dialog_one_direction, this::onOneDirectionClicked);

		builder.k(R.string.refund_choose_direction_ticket_dialog_both, this::onBothDirectionsClicked);

		return builder;
	}

	private void onOneDirectionClicked(View v) {
		// Dismisses first and then reports to the activity; the null check skips the callback if
		// the fragment has already lost its activity.
		dismiss();
		if (getActivity() != null) {
			((RefundDirectionListener)getActivity()).onDirectionChosen(false);
		}
	}
	
	private void onBothDirectionsClicked(View v) {
		dismiss();
		if (getActivity() != null) {
			((RefundDirectionListener)getActivity()).onDirectionChosen(true);
		}		
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// Cancelling reports onRefundCancelled2 rather than a direction, so the host can tell a
		// back press from a choice.
		super.onCancel(dialog);
		dismiss();
		if (getActivity() != null) {
			((RefundDirectionListener)getActivity()).onRefundCancelled2();
		}
	}

	/**
	 * twoWays is true for the both-directions button and false for the one-direction button.
	 */
	public interface RefundDirectionListener {
		void onDirectionChosen(boolean twoWays);
		void onRefundCancelled2(); 
	}
}
