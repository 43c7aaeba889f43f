/*
 * Shows an explanation with a later button and a settings button. Both close the dialog with
 * dismissAllowingStateLoss, which does not throw if the activity state was already saved, and the
 * settings button then opens the system screen for the exact alarm permission. That screen is
 * requested only from Android 12 (VERSION_CODES.S) on, so on older versions the settings button
 * just closes the dialog.
 */
package cz.welnorex.jizdnirady.dialog;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;

import cz.welnorex.jizdnirady.R;
import cz.welnorex.jizdnirady.common.CustomApplication;

import eu.inmite.android.lib.dialogs.a_2;

public class ScheduleExactAlarmsDialog extends a_2
{

    @Override
    public a_3 build(a_3 b, Bundle savedInstanceState) {
        b.n(R.string.battery_optimization_dialog_title);

// Set style colours

        b.p(CustomApplication.getThemeColorRes());
        b.d(CustomApplication.getBackgroundColorRes());
        b.e(CustomApplication.getButtonColorRes());

        View content = LayoutInflater.from(getActivity()).inflate(R.layout.schedule_exact_alarms_dialog, null, false);

        b.q(content);

        b.h(R.string.battery_optimization_dialog_ok, this::onLaterClicked);

        b.k(R.string.schedule_exact_alarms_dialog_settings, this::onSettingsClicked);

        return b;
    }

    /**
     * Only closes the dialog; no choice is reported to the host.
     */
    private void onLaterClicked(View v)
    {
        dismissAllowingStateLoss();
    }

    private void onSettingsClicked(View v)
    {
        // closing dialog
        dismissAllowingStateLoss();

        // opening settings
        openExactAlarmSettings();
    }

    public void openExactAlarmSettings() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM);
            startActivity(intent);
        }
    }

}
