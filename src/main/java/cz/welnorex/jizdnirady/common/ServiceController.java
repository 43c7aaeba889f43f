package cz.welnorex.jizdnirady.common;

import android.content.Context;

import androidx.core.content.ContextCompat;

import cz.welnorex.jizdnirady.service.UpdateService;

/**
 * Starts the background work that the system does not keep across a restart of the device, and the
 * automatic data check also at the app's start.
 */
public class ServiceController {

    public final CommonApplication app;

    public ServiceController(CommonApplication app) {
        this.app = app;
    }

    /**
     * The alarms of the watched journeys are set again, and when the automatic updates are due, an
     * automatic check for new timetable data starts (its mode decides whether it downloads).
     */
    public void onBoot() {
        app.getWatchedJourneysDb().showNotifications();
        startAutoUpdatesIfDue();
    }

    /** On boot and at the app's start: the automatic check for new timetable data, when it is due. */
    public void startAutoUpdatesIfDue() {
        Context context = app.getAndroidContext();
        if (app.getCommonDb().canStartAutoUpdatesNow()) {
            ContextCompat.startForegroundService(context, UpdateService.createIntent(context, new UpdateService.UpdateServiceParam(null, true)));
        }
    }
}
