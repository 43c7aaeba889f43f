/*
 * Entry screen that checks for Google Play services and then forwards to MainActivity, turning the
 * extras it was started with into MainActivity's extras before finishing. onCreate reads the
 * services package's version: if it is missing or too old while the settings are not yet accepted,
 * a non-cancelable ServicesMissingDialog is shown, whose buttons come back through
 * onInstallOrUpdateClicked or onContinueClicked; otherwise it routes at once. createIntent and
 * createJourneyIntent build the intents that carry an FjParam here.
 */
package cz.welnorex.jizdnirady.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.common.R;

import cz.welnorex.jizdnirady.db.FjParamsDb;
import cz.welnorex.jizdnirady.dialog.DialogResultListener3;
import cz.welnorex.jizdnirady.dialog.ServicesMissingDialog;
import app.util2.TextHelper;
import core.AppHolder;

public class SplashActivity extends AppCompatActivity implements DialogResultListener3 {

    /**
     * Defaults fromNotification to true and fromTicketsHistory to false; hiveUid goes into the
     * intent data through TextHelper.
     */
    public static Intent createIntent(Context from, String hiveUid, FjParamsDb.FjParam fjParam) {
        return new Intent(from, SplashActivity.class)
                .setData(TextHelper.buildJourneyUri(hiveUid))
                .putExtra("fjParam", fjParam)
                .putExtra("fromNotification", true)
                .putExtra("fromTicketsHistory", false);
    }

    /** The same, with both flags given (the watched-journey notification). */
    public static Intent createJourneyIntent(Context from, String auxDesc, FjParamsDb.FjParam fjParam,
            boolean fromNotification, boolean fromTicketsHistory) {
        // putExtra with an existing key replaces the value, so the two flags given here override
        // createIntent's defaults.
        return createIntent(from, auxDesc, fjParam)
                .putExtra("fromNotification", fromNotification)
                .putExtra("fromTicketsHistory", fromTicketsHistory);
    }

    public final void routeToNextScreen() {
        // Each branch starts MainActivity and then finish removes the splash, so Back does not
        // return to it; an FjParam extra wins over the shortcut extras, and the data's desc query
        // parameter is forwarded, or null when there is no data.
        if (getIntent().getParcelableExtra("fjParam") != null) {
            // Opened with an FjParam extra
            startActivity(MainActivity.createIntent(
                    getApplicationContext(),
                    getIntent().getData() != null ? getIntent().getData().getQueryParameter("desc") : null,
                    (FjParamsDb.FjParam) getIntent().getParcelableExtra("fjParam"),
                    getIntent().getBooleanExtra("fromNotification", false),
                    getIntent().getBooleanExtra("fromTicketsHistory", false),
                    null)
            );
        } else if (getIntent().getBooleanExtra("fromShortcut", false)) {
            // From app shortcut
            if (getIntent().getBooleanExtra("ticketHistory", false)) {
                // SINGLE_TOP with CLEAR_TOP reuses a running MainActivity and clears the
                // activities above it, instead of stacking a new instance.
                startActivity(new Intent(this, MainActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        .putExtra("EXTRA_TICKETS_SHORTCUT", true));
            } else {
                // lastHistoryItem defaults to false when the shortcut omits it; the two shortcut
                // strings may be null and are passed through as read.
                boolean notLast = getIntent().getBooleanExtra("lastHistoryItem", false);
                String fjParam = getIntent().getStringExtra("fjParamShortcut");
                String rPosParam = getIntent().getStringExtra("fdParamShortcut");

                startActivity(new Intent(this, MainActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        .putExtra("EXTRA_LAST_HISTORY_ITEM", notLast)
                        .putExtra("EXTRA_FJ_PARAM_SHORTCUT", fjParam)
                        .putExtra("EXTRA_FD_PARAM_SHORTCUT", rPosParam));
            }
        } else {
            // True only when the system brought an existing task to the front and the launch did
            // not come from a notification, e.g. FLAG_ACTIVITY_BROUGHT_TO_FRONT set with
            // fromNotification true gives false.
            boolean broughtToFront = (getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0 &&
                    (getIntent().getExtras() == null || !getIntent().getBooleanExtra("fromNotification", false));

            startActivity(new Intent(this, MainActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    .putExtra("EXTRA_BROUGHT_TO_FRONT", broughtToFront));
        }
        finish();
    }

    /** The services dialog's install/update button: the store page of Google Play services. */
    @Override
    public void onInstallOrUpdateClicked() {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.google.android.gms")));
        // Finishing here means the splash does not come back after the store page is left.
        finish();
    }

    /** Without the services the app closes (forcedFinish); with an old version it goes on. */
    @Override
    public void onContinueClicked(boolean forcedFinish) {
        if (forcedFinish) {
            finish();
        } else {
            routeToNextScreen();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without app state, the services check and analytics are skipped and the splash routes
        // straight on.
        if (AppHolder.appState == null) {
            routeToNextScreen();
            return;
        }
        AppHolder.appState.analytics.log(this, "Splash");

        int servicesInstalled;

        try {
            // Get service info
            PackageInfo pinfo = getPackageManager().getPackageInfo("com.google.android.gms", 0);
            if (pinfo != null) {
                // If it's installed, check its version
                long version = Build.VERSION.SDK_INT >= 28 ? pinfo.getLongVersionCode() : pinfo.versionCode;
                // Codes used below: 0 for installed and current, 1 for missing, 2 for older than
                // the version the play-services library declares as required; a lookup that
                // throws, as for a package that is not installed, also counts as missing.
                servicesInstalled = version < getResources().getInteger(R.integer.google_play_services_version) ? 2 : 0;
            } else {
                servicesInstalled = 1;
            }
        } catch (Exception e) {
            servicesInstalled = 1;
        }

        // The dialog appears only while the settings are not accepted; once accepted, a missing or
        // old services package no longer stops routing, and servicesMissing tells the dialog which
        // case it shows.
        if (!AppHolder.appState.getSettings().isAccepted() && servicesInstalled == 1) {
            Bundle bundle1 = new Bundle();
            bundle1.putBoolean("servicesMissing", true);
            ServicesMissingDialog missingGooglePlayServicesDialog = new ServicesMissingDialog();
            missingGooglePlayServicesDialog.setArguments(bundle1);
            // Not cancelable, so the splash moves on only through the dialog's callbacks.
            missingGooglePlayServicesDialog.setCancelable(false);

            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.add(missingGooglePlayServicesDialog, "MissingGooglePlayServicesDialog");
            // commitAllowingStateLoss still commits after the activity state has been saved, where
            // commit would throw.
            fragmentTransaction.commitAllowingStateLoss();
        } else if (!AppHolder.appState.getSettings().isAccepted() && servicesInstalled == 2) {
            Bundle bundle2 = new Bundle();
            bundle2.putBoolean("servicesMissing", false);
            ServicesMissingDialog missingGooglePlayServicesDialog = new ServicesMissingDialog();
            missingGooglePlayServicesDialog.setArguments(bundle2);
            missingGooglePlayServicesDialog.setCancelable(false);

            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.add(missingGooglePlayServicesDialog, "MissingGooglePlayServicesDialog");
            fragmentTransaction.commitAllowingStateLoss();
        } else {
            routeToNextScreen();
        }
    }
}
