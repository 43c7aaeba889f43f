/*
 * Explains why notification permission is wanted and offers two choices. One button opens the
 * system notification settings for this app, and the other button only closes the dialog.
 */
package cz.welnorex.jizdnirady.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import cz.welnorex.jizdnirady.R;
import cz.welnorex.jizdnirady.common.CustomApplication;

import eu.inmite.android.lib.dialogs.a_2;

public class NotificationRationaleDialog extends a_2 {
    public static NotificationRationaleDialog newInstance() {
        return new NotificationRationaleDialog();
    }


    @Override
    public a_2.a_3 build(a_2.a_3 builder, Bundle savedInstanceState) {
        builder.n(R.string.fj_detail_post_notification_rationale_title);
        builder.p(CustomApplication.getDialogTitleStyle());
        builder.d(CustomApplication.getDialogButtonStyle());
        builder.e(CustomApplication.getDialogMessageStyle());

        final View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_common_info, null, false);
        ((TextView)view.findViewById(R.id.tv_msg)).setText(R.string.fj_detail_post_notification_rationale_message);

        builder.q(view);

        // go to settings
        builder.k(R.string.fj_detail_post_notification_rationale_settings, new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a context neither the intent nor the dismiss runs, so the dialog stays
                // open.
                if (getContext()!= null) {
                    // The settings screen uses the EXTRA_APP_PACKAGE extra to open this app's
                    // notification page.
                    Intent i = new Intent("android.settings.APP_NOTIFICATION_SETTINGS")
                        .putExtra(Settings.EXTRA_APP_PACKAGE, getContext().getPackageName());
                    startActivity(i);
                    dismiss();
                }
            }
        });

        // remaining on this screen
        builder.h(R.string.fj_detail_post_notification_rationale_close, this::onCloseClicked);


        return builder;
    }

    private void onCloseClicked(View view) {
        dismiss();
    }
}
