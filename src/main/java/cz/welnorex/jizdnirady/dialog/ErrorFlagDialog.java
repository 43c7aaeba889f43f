/*
 * Shows an error message from the arguments and, on OK, hands the stored error flags back to the
 * host activity. The host activity must implement ErrorFlagListener.
 */
package cz.welnorex.jizdnirady.dialog;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import com.bellenor.roboto.RobotoTextView;

import cz.welnorex.jizdnirady.R;
import cz.welnorex.jizdnirady.common.CustomApplication;

import eu.inmite.android.lib.dialogs.a_2;

public class ErrorFlagDialog extends a_2 {
	public final static String ARG_CLASS_DIALOG = ErrorFlagDialog.class.getName() + ".CLASS_DIALOG";
	public final static String ARG_ERROR_FLAGS = ErrorFlagDialog.class.getName() + ".BUNDLE_ERROR_FLAGS_DIALOG";
	public final static String ARG_ERROR_MESSAGE = ErrorFlagDialog.class.getName() + ".BUNDLE_ERROR_MESSAGE_DIALOG";

	public int errorFlags;
	public String errorMessage;

	@Override
	public a_2.a_3 build(a_2.a_3 builder, Bundle savedInstanceState) {
		builder.n(R.string.error_flag_dialog_title);
		builder.p(CustomApplication.getDialogTitleStyle());
		builder.d(CustomApplication.getDialogButtonStyle());
		builder.e(CustomApplication.getDialogMessageStyle());

		View view = getActivity().getLayoutInflater().inflate(R.layout.error_flag_dialog, null);
		RobotoTextView tvErrorMessage = (RobotoTextView) view.findViewById(R.id.text_error_message);

		// ARG_ERROR_FLAGS must be present, because unboxing a missing value to int throws a
		// NullPointerException.
		errorFlags = (int) getArguments().get(ARG_ERROR_FLAGS);
		errorMessage = (String) getArguments().get(ARG_ERROR_MESSAGE);
		tvErrorMessage.setText(errorMessage);

		builder.q(view);
		
		// The host activity is cast to ErrorFlagListener before dismissing, so a host without the
		// interface throws a ClassCastException.
		builder.k(R.string.passengers_dialog_ok, new OnClickListener() {
			@Override
			public void onClick(View v) {
				((ErrorFlagListener)getActivity()).onErrorConfirmed(errorFlags);
				dismiss();
			}
		});

		return builder;
	}

	public interface ErrorFlagListener {
		void onErrorConfirmed(int flag);
	}
}
