package cz.welnorex.jizdnirady.dialog;

import android.os.Bundle;

import cz.welnorex.jizdnirady.R;
import cz.welnorex.jizdnirady.common.CustomApplication;

import eu.inmite.android.lib.dialogs.a_2;

/**
 * The shop refused the buyer's contact data (errors 4112-4114 of the e-mail): its message, and on
 * OK the screen (DialogActionListener) gets the error, so it can return to the field.
 */
public class PaymentDataErrorDialog extends a_2 {
    public static final String TAG = PaymentDataErrorDialog.class.getName();
    public static final String KEY_ERROR_ID = TAG + ".ERROR_ID";
    public static final String KEY_ERROR_MESSAGE = TAG + ".ERROR_MESSAGE";

    @Override
    public a_3 build(a_3 builder, Bundle savedInstanceState) {
        builder.n(R.string.error);
        builder.p(CustomApplication.getDialogTitleStyle());
        builder.m(CustomApplication.getDialogMessageStyle());
        builder.d(CustomApplication.getDialogButtonStyle());
        builder.e(CustomApplication.getDialogBackgroundStyle());
        builder.g(getArguments().getString(KEY_ERROR_MESSAGE));
        builder.k(R.string.passengers_dialog_ok, v -> {
            dismiss();
            if (getActivity() instanceof DialogActionListener) {
                ((DialogActionListener) getActivity()).onErrorDialogClosed(getArguments().getInt(KEY_ERROR_ID));
            }
        });
        return builder;
    }
}
