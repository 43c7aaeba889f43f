package cz.welnorex.jizdnirady.dialog;

import android.os.Bundle;

import cz.welnorex.jizdnirady.R;
import cz.welnorex.jizdnirady.common.CustomApplication;

import eu.inmite.android.lib.dialogs.a_2;

/**
 * The connection being bought is no longer known to the server (errors 22 and 1003 of the price
 * request): the only way on is a new search from the main screen. The host activity implements
 * DialogListener.
 */
public class ConnectionErrorDialog extends a_2 {
    public static final String TAG = ConnectionErrorDialog.class.getName();

    public interface DialogListener {
        void onGoToMainScreen();
    }

    @Override
    public a_3 build(a_3 builder, Bundle savedInstanceState) {
        builder.n(R.string.alert);
        builder.p(CustomApplication.getDialogTitleStyle());
        builder.m(CustomApplication.getDialogMessageStyle());
        builder.d(CustomApplication.getDialogButtonStyle());
        builder.e(CustomApplication.getDialogBackgroundStyle());
        builder.g(getString(R.string.connection_error_dialog_message));
        builder.k(R.string.passengers_dialog_ok, v -> {
            dismissAllowingStateLoss();
            if (getActivity() instanceof DialogListener) {
                ((DialogListener) getActivity()).onGoToMainScreen();
            }
        });
        return builder;
    }
}
