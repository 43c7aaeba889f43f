/*
 * Builds a confirmation with a continue and a cancel button, whose message is a plural resource
 * chosen by the count taken from the arguments.
 */
package cz.welnorex.jizdnirady.dialog;

import android.os.Bundle;
import android.view.View;

import cz.welnorex.jizdnirady.R;
import cz.welnorex.jizdnirady.common.CustomApplication;

import eu.inmite.android.lib.dialogs.a_2;

/**
 * Asks before many regional tickets (ARG_COUNT) are bought at once; going on tells the screen
 * (CountWarningDialogListener).
 */
public class CountWarningDialog extends a_2 {

    public static final String TAG = CountWarningDialog.class.getName();
    public static final String ARG_COUNT = "count";

    @Override
    public a_3 build(a_3 builder, Bundle savedInstanceState) {
        builder.p(CustomApplication.getTitleColor());
        builder.d(CustomApplication.getButtonTextColor());
        builder.e(CustomApplication.getButtonBackground());

        // A missing ARG_COUNT reads as 0. The count is passed twice, once to pick the plural form
        // and once to fill the text: for 5, the form for 5 is chosen and it prints 5.
        int count = getArguments().getInt(ARG_COUNT);
        builder.n(R.string.regional_tickets_count_warning_title);
        builder.g(getResources().getQuantityString(R.plurals.regional_tickets_count_warning, count, count));
        builder.k(R.string.regional_tickets_count_warning_continue, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismiss comes first. Checkout starts only if the hosting activity implements the
                // listener; otherwise continue just closes.
                dismiss();
                if (getActivity() instanceof CountWarningDialogListener) {
                    ((CountWarningDialogListener) getActivity()).startCheckout();
                }
            }
        });
        builder.h(R.string.cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return builder;
    }
}
