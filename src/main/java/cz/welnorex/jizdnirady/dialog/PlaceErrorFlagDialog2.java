/*
 * Shows an informational dialog about a place error flag. When confirmed, it passes the place
 * index it was created with back to the host activity and closes. The index is read from the
 * fragment arguments while building and kept in a field for the click handler.
 */
package cz.welnorex.jizdnirady.dialog;

import android.os.Bundle;
import android.view.View;

import com.bellenor.roboto.RobotoTextView;

import cz.welnorex.jizdnirady.R;
import cz.welnorex.jizdnirady.activity.TicketSummaryActivity;
import cz.welnorex.jizdnirady.common.CustomApplication;

import eu.inmite.android.lib.dialogs.a_2;

public class PlaceErrorFlagDialog2 extends a_2
{
    /**
     * Implemented by the host activity, which receives the index from the arguments unchanged.
     */
    public interface PlaceErrorFlagListener {
        void onPlaceErrorFlagSelected(int placeIndex);
    }

    public static final String DIALOG_TAG = PlaceErrorFlagDialog2.class.getName() + ".CLASS_DIALOG";

    private int placeIndex;

    @Override
    public a_3 build(a_3 builder, Bundle savedInstanceState)
    {
        builder.n(R.string.tickets_summary_place_error_flag_dialog_title);
        builder.p(CustomApplication.getTitleColorRes());
        builder.d(CustomApplication.getDialogColorRes());
        builder.e(CustomApplication.getButtonColorRes());

        View content = getActivity().getLayoutInflater().inflate(R.layout.place_error_flag_dialog, null);
        RobotoTextView textView = content.findViewById(R.id.text_error_message);
        textView.setText(R.string.tickets_error_place_error_flag_set);
        // The arguments must hold an Integer under TicketSummaryActivity.ARG_PLACE_INDEX. A
        // missing entry makes the unboxing throw NullPointerException.
        placeIndex = (Integer) getArguments().get(TicketSummaryActivity.ARG_PLACE_INDEX);

        builder.q(content);

        // The listener is notified before the dialog is dismissed. The cast throws
        // ClassCastException if the host activity does not implement PlaceErrorFlagListener.
        builder.k(R.string.passengers_dialog_ok, new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ((PlaceErrorFlagListener) getActivity()).onPlaceErrorFlagSelected(placeIndex);

                dismiss();
            }
        });

        return builder;
    }
}
