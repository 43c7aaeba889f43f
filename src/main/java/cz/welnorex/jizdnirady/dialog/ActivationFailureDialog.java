/*
 * Shows an activation error text with a single retry action, and the dialog cannot be cancelled.
 * newInstance stores the message only when it is non-empty, and build falls back to the string
 * activate_ticket_failed_dialog_message when the key is absent. Tapping the registered action
 * calls ActivationFailureListener.onRetryChosen(true), if a listener is set, and then dismisses.
 */
package cz.welnorex.jizdnirady.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import cz.welnorex.jizdnirady.R;
import cz.welnorex.jizdnirady.common.CustomApplication;
import eu.inmite.android.lib.dialogs.a_2;

public class ActivationFailureDialog extends a_2 {

    public interface ActivationFailureListener {
        void onRetryChosen(boolean retry);
    }

    public static final String activationFailureDialogTag = ActivationFailureDialog.class.getName() + ".ACTIVATION_FAILURE_DIALOG";

    public ActivationFailureListener listener;
    public String errorMessage;

    public static ActivationFailureListener getListener(ActivationFailureDialog dialog) {
        return dialog.listener;
    }

    public static ActivationFailureDialog newInstance(String errorMessage) {
        Bundle bundle = new Bundle();
        // Skipping null or "" leaves the key unset, which is what makes the default in build
        // apply; for example, newInstance("") shows the stock failure message.
        if (!TextUtils.isEmpty(errorMessage)) {
            bundle.putString("BUNDLE_ERROR_MESSAGE", errorMessage);
        }
        ActivationFailureDialog dialog = new ActivationFailureDialog();
        dialog.setArguments(bundle);
        // Back presses and outside touches do not close it, so the dialog is left through its
        // action.
        dialog.setCancelable(false);
        return dialog;
    }

    public void setListener(ActivationFailureListener listener) {
        this.listener = listener;
    }

    @Override
    public a_3 build(a_3 builder, Bundle savedInstanceState) {
        builder.p(CustomApplication.getTitleColor());
        builder.d(CustomApplication.getButtonTextColor());
        builder.e(CustomApplication.getButtonBackground());

        View customView = getActivity().getLayoutInflater().inflate(R.layout.activation_failure_dialog, null);
        TextView textView = customView.findViewById(R.id.tv_error_message);
        TextView titleText = customView.findViewById(R.id.tv_title);
        titleText.setTextColor(ContextCompat.getColor(getActivity(), CustomApplication.getTitleColor()));

        Bundle args = getArguments();
        errorMessage = args.getString("BUNDLE_ERROR_MESSAGE", getString(R.string.activate_ticket_failed_dialog_message));

        textView.setText(errorMessage);

        builder.q(customView);
        builder.k(R.string.activate_ticket_failed_dialog_btn, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The value passed here is always true; this handler has no path that reports
                    // false.
                    listener.onRetryChosen(true);
                }

                dismiss();
            }
        });

        return builder;
    }
}
