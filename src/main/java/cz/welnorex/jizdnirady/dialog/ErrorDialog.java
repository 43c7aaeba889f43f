package cz.welnorex.jizdnirady.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import cz.welnorex.jizdnirady.R;
import cz.welnorex.jizdnirady.common.CustomApplication;
import eu.inmite.android.lib.dialogs.a_2;

/**
 * Error of a form screen (login, registration, account): shows the message under ARG_ERROR_MSG and,
 * when it closes, hands the id under ARG_ERROR_ID to the screen if it is a DialogActionListener.
 */
public class ErrorDialog extends a_2 {
	public static final String TAG = ErrorDialog.class.getName();
	public static final String ARG_ERROR_ID = TAG + ".BUNDLE_ERROR_ID";
	public static final String ARG_ERROR_MSG = TAG + ".BUNDLE_ERROR_MSG";

	@Override
	public a_3 build(a_3 builder, Bundle savedInstanceState) {
		builder.p(CustomApplication.getDialogAccentColor());
		builder.e(CustomApplication.getDialogButtonColor());
		builder.d(CustomApplication.getDialogBackgroundColor());
		builder.m(CustomApplication.getDialogTextColor());
		builder.o(getString(R.string.error));
		builder.g(getArguments().getString(ARG_ERROR_MSG));
		builder.k(android.R.string.ok, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissAllowingStateLoss();
			}
		});
		return builder;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		if (getActivity() instanceof DialogActionListener) {
			((DialogActionListener) getActivity()).onErrorDialogClosed(getArguments().getInt(ARG_ERROR_ID));
		}
	}
}
