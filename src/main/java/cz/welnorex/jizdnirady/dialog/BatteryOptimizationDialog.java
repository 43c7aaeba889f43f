/*
 * Inflates the battery_optimization_dialog layout and adds two buttons. One opens HelpActivity at
 * the "tipyatriky" topic without closing the dialog. The other dismisses the dialog and starts the
 * battery-optimization exemption request. The request is made only while PowerManager reports that
 * the package is not yet ignoring optimizations. The code first tries the per-package request
 * screen and, if no activity handles it, falls back to the general battery optimization settings
 * screen.
 */
package cz.welnorex.jizdnirady.dialog;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;

import cz.welnorex.jizdnirady.R;
import cz.welnorex.jizdnirady.activity.HelpActivity;
import cz.welnorex.jizdnirady.common.CustomApplication;

import eu.inmite.android.lib.dialogs.a_2;

public class BatteryOptimizationDialog extends a_2 {

    @Override
    public a_2.a_3 build(a_2.a_3 builder, Bundle savedInstance) {
        builder.n(R.string.battery_optimization_dialog_title);
        builder.p(CustomApplication.getThemeColor());
        builder.d(CustomApplication.getDialogPrimaryColor());
        builder.e(CustomApplication.getDialogSecondaryColor());

        View view = LayoutInflater.from(getActivity()).inflate(R.layout.battery_optimization_dialog, null, false);
        builder.q(view);
        builder.f(true);

        builder.h(R.string.battery_optimization_dialog_help, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openTipsHelp();
            }
        });
        builder.k(R.string.battery_optimization_dialog_ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
                requestBatteryOptimizationExemption();
            }
        });
        return builder;
    }

    public void openTipsHelp() {
        startActivity(HelpActivity.createIntent(getActivity(), "tipyatriky"));
    }

    /**
     * The package name is read from the host activity, so this must run while the dialog is still
     * attached, even though the OK listener has already requested dismissal.
     */
    public void requestBatteryOptimizationExemption() {
        String packageName = getActivity().getPackageName();
        PowerManager powerManager = getActivity().getSystemService(PowerManager.class);
        Intent intent;
        // If the app is already exempt, nothing is launched, so OK simply closes the dialog.
        if (!powerManager.isIgnoringBatteryOptimizations(packageName)) {
            // The package: URI names this app, so the system request screen is aimed at this
            // package alone.
            intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS)
                    .setData(Uri.parse("package:" + packageName));
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException ex) {
                // fall back to the general battery optimization settings screen
                try {
                    intent = new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
                    // If the fallback screen also fails, the exception is swallowed and nothing
                    // further is tried.
                    startActivity(intent);
                } catch (Exception ignore) {
                }
            }
        }
    }
}
