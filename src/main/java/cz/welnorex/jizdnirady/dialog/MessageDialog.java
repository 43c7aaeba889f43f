/*
 * Builds the dialog from its arguments bundle: an optional title, the message, an OK button that
 * may finish the activity, a one-time analytics event, and for a message id a second button to the
 * region settings.
 */
package cz.welnorex.jizdnirady.dialog;

import android.os.Bundle;
import android.view.View;

import cz.welnorex.jizdnirady.R;
import cz.welnorex.jizdnirady.common.CommonApplication;
import cz.welnorex.jizdnirady.common.CustomApplication;

import eu.inmite.android.lib.dialogs.a_2;

/**
 * A message with an OK button. Made with a title, it may close its screen on OK (finishActivity)
 * and names the message for the analytics (label). Made with a message id, it also offers the
 * region settings, which its screen (MessageDialogListener) opens.
 */
public class MessageDialog extends a_2 {

    public static final String TAG = MessageDialog.class.getName();

    public static MessageDialog newInstance(String title, String message, boolean finishActivity, String label) {
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        args.putBoolean("finishActivity", finishActivity);
        args.putString("label", label);
        MessageDialog dialog = new MessageDialog();
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * Reuses the title form with no title, no finishing and no label, then adds the id to the same
     * bundle. An id of 0 behaves as no id, since build treats 0 as absent.
     */
    public static MessageDialog newInstance(int messageId, String message) {
        MessageDialog dialog = newInstance(null, message, false, null);
        dialog.getArguments().putInt("messageId", messageId);
        return dialog;
    }

    @Override
    public a_3 build(a_3 builder, Bundle savedInstanceState) {
        builder.p(CustomApplication.getTitleColor());
        builder.d(CustomApplication.getButtonTextColor());
        builder.e(CustomApplication.getButtonBackground());

        Bundle args = getArguments();
        if (args.getString("title") != null) {
            builder.o(args.getString("title"));
        }
        builder.g(args.getString("message"));
        String label = args.getString("label");
        // savedInstanceState is null only on first creation, so rebuilding after a configuration
        // change does not send the Show event again.
        if (label != null && savedInstanceState == null) {
            CommonApplication.getInstance().getEngineHolder().sendEvent(label, "Show", "Message", label, 0L);
        }
        builder.k(R.string.ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // Finishing happens after dismiss, and only while the dialog is still attached to
                // an activity.
                if (args.getBoolean("finishActivity") && getActivity() != null) {
                    getActivity().finish();
                }
            }
        });
        final int messageId = args.getInt("messageId", 0);
        // The settings button appears only when the id is non-zero and the activity implements the
        // listener; otherwise OK is the only button.
        if (messageId != 0 && getActivity() instanceof MessageDialogListener) {
            builder.h(R.string.regional_tickets_region_settings, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    ((MessageDialogListener) getActivity()).openRegionSettings(messageId);
                }
            });
        }
        return builder;
    }
}
