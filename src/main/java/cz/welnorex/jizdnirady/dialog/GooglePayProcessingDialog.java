/*
 * Shows a non-cancelable waiting view while a Google Pay payment is handled, with no click
 * listeners registered on the builder. build inflates the layout, sets the waiting text, and fills
 * the description but hides it. Both text views are kept in fields so the host can change them
 * later through the getters.
 */
package cz.welnorex.jizdnirady.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.bellenor.roboto.RobotoTextView;

import cz.welnorex.jizdnirady.R;
import cz.welnorex.jizdnirady.common.CustomApplication;
import eu.inmite.android.lib.dialogs.a_2;

public class GooglePayProcessingDialog extends a_2 {

    /**
     * Null until build has run, so the getters return null before then.
     */
    public RobotoTextView waitingText, descriptionText;
    public View rootView;

    public static GooglePayProcessingDialog newInstance() {
        GooglePayProcessingDialog fragment = new GooglePayProcessingDialog();
        fragment.setCancelable(false);
        return fragment;
    }

    @Override
    public a_3 build(a_3 builder, Bundle savedInstanceState) {
        builder.p(CustomApplication.getTitleColor());
        builder.d(CustomApplication.getButtonTextColor());
        builder.e(CustomApplication.getButtonBackground());

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        rootView = inflater.inflate(R.layout.dialog_google_pay_processing, null, false);

        waitingText = rootView.findViewById(R.id.tv_waiting);
        descriptionText = rootView.findViewById(R.id.tv_description);
        waitingText.setText(R.string.payment_dialog_confirm_in_google_pay);
        descriptionText.setText(R.string.payment_dialog_handling_google_pay_payment_description);
        // Hidden at first; a caller has to make it visible through getDescriptionText.
        descriptionText.setVisibility(View.GONE);

        builder.q(rootView);
        return builder;
    }

    public RobotoTextView getDescriptionText() {
        return descriptionText;
    }

    public RobotoTextView getWaitingText() {
        return waitingText;
    }
}
