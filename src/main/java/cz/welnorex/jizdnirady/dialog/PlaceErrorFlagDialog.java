/*
 * Shows a fixed basket error message with a single OK button. The button notifies the host
 * activity through PlaceErrorFlagListener and then dismisses the dialog. The host must implement
 * that interface or the cast throws, and acknowledgement is the only result this code reports.
 */
package cz.welnorex.jizdnirady.dialog;

import android.os.Bundle;
import android.view.View;

import com.bellenor.roboto.RobotoTextView;

import cz.welnorex.jizdnirady.R;
import cz.welnorex.jizdnirady.common.CustomApplication;

import eu.inmite.android.lib.dialogs.a_2;

public class PlaceErrorFlagDialog extends a_2 {
    public static final String CLASS_DIALOG_TAG = PlaceErrorFlagDialog.class.getName() + ".CLASS_DIALOG";

    public interface PlaceErrorFlagListener {
        void onErrorAcknowledged();
    }

    @Override
    public a_2.a_3 build(a_2.a_3 builder, Bundle bundle) {
        builder.n(R.string.tickets_summary_place_error_flag_dialog_title);
        builder.p(CustomApplication.getThemeColor());
        builder.d(CustomApplication.getDialogPrimaryColor());
        builder.e(CustomApplication.getDialogSecondaryColor());
        View view = getActivity().getLayoutInflater().inflate(R.layout.place_error_flag_dialog, null);
        ((RobotoTextView) view.findViewById(R.id.text_error_message))
                .setText(R.string.tickets_summary_basket_error);
        builder.q(view);
        builder.k(R.string.passengers_dialog_ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((PlaceErrorFlagDialog.PlaceErrorFlagListener) getActivity()).onErrorAcknowledged();
                // The listener runs before dismiss(), so the host's handler executes while the
                // dialog is still attached.
                dismiss();
            }
        });
        return builder;
    }
}
