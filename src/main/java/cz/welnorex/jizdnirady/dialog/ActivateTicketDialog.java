/*
 * Shows a confirmation view for activating one ticket whose id travels in the fragment arguments
 * under "BUNDLE_TICKET_ID". newInstance stores the id, and build reads it back into ticketId. The
 * click listener registered with the positive string hands that id to the optional
 * ActivateTicketListener, logs an analytics event through the engine holder and dismisses. The
 * listener registered with the negative string only dismisses.
 */
package cz.welnorex.jizdnirady.dialog;

import android.os.Bundle;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.bellenor.roboto.RobotoTextView;

import cz.welnorex.jizdnirady.R;
import cz.welnorex.jizdnirady.common.CommonApplication;
import cz.welnorex.jizdnirady.common.CustomApplication;
import eu.inmite.android.lib.dialogs.a_2;

public class ActivateTicketDialog extends a_2 {

    public interface ActivateTicketListener {
        void onActivate(String ticketId);
    }

    public static final String activationTypeDialogTag = ActivationTypeDialog.class.getName() + ".ACTIVATION_TYPE_DIALOG";

    /**
     * Not kept in the arguments, so a recreated instance has no listener until setListener is
     * called again; the click handler checks for null before using it.
     */
    public ActivateTicketListener listener;
    public String ticketId;

    public static ActivateTicketListener getListener(ActivateTicketDialog dialog) {
        return dialog.listener;
    }

    public static String getTicketId(ActivateTicketDialog dialog) {
        return dialog.ticketId;
    }

    public static ActivateTicketDialog newInstance(String ticketId) {
        Bundle bundle = new Bundle();
        bundle.putString("BUNDLE_TICKET_ID", ticketId);
        ActivateTicketDialog dialog = new ActivateTicketDialog();
        dialog.setArguments(bundle);
        return dialog;
    }

    public void setListener(ActivateTicketListener listener) {
        this.listener = listener;
    }

    @Override
    public a_3 build(a_3 builder, Bundle savedInstanceState) {
        builder.p(CustomApplication.getTitleColor());
        builder.d(CustomApplication.getButtonTextColor());
        builder.e(CustomApplication.getButtonBackground());

        View customView = getActivity().getLayoutInflater().inflate(R.layout.activate_ticket_dialog, null);
        RobotoTextView textView = customView.findViewById(R.id.tv_title);
        textView.setTextColor(ContextCompat.getColor(getActivity(), CustomApplication.getTitleColor()));

        // Read in build rather than kept from newInstance, so the id comes from whatever arguments
        // the fragment currently holds.
        this.ticketId = getArguments().getString("BUNDLE_TICKET_ID");

        builder.q(customView);
        builder.k(R.string.activate_ticket_dialog_btn_positive, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onActivate(ticketId);
                }

                // Sent whether or not a listener is attached, after the callback and before
                // dismissing.
                CommonApplication.getInstance().getEngineHolder().sendEvent("ActivateTicketDialog", "ActivateTicketDialog", "OnTap:Action", "ActivateTicket", 1L);

                dismiss();
            }
        });

        builder.h(R.string.activate_ticket_dialog_btn_negative, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        return builder;
    }
}
