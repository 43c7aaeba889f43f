package cz.welnorex.jizdnirady.activity;

import android.app.Activity;
import android.view.View;

import cz.welnorex.jizdnirady.common.CommonApplication;
import cz.welnorex.jizdnirady.db.WatchedJourneysDb;
import settings.AppSettings;

/**
 * The buttons of AddWatchedJourneyActivity: 0 = cancel, 1 = ok. Ok stores the chosen lead times
 * (as picker indexes) as the next defaults, adds the journey with its minutes before departure
 * and arrival to the watched journeys, shows it at once when asked, and closes with RESULT_OK.
 */
public class AddWatchedJourneyClickListener implements View.OnClickListener {
    private final AddWatchedJourneyActivity activity;
    private final int button;

    public AddWatchedJourneyClickListener(AddWatchedJourneyActivity activity, int button) {
        this.activity = activity;
        this.button = button;
    }

    @Override
    public void onClick(View v) {
        if (button == 0) {
            activity.setResult(Activity.RESULT_CANCELED);
            activity.finish();
            return;
        }
        int departureIndex = activity.departurePicker.getValue();
        int arrivalIndex = activity.arrivalPicker.getValue();
        boolean showNow = activity.showNowCheckBox.isChecked();

        AppSettings settings = activity.preferences.getSettings();
        synchronized (settings) {
            settings.addWatchedJourneyDeparture = departureIndex;
            settings.addWatchedJourneyArrival = arrivalIndex;
            settings.addWatchedJourneyShowNow = showNow ? 1 : 0;
        }
        settings.save();

        WatchedJourneysDb db = CommonApplication.getInstance().getWatchedJourneysDb();
        WatchedJourneysDb.WatchedJourney journey = activity.watchedJourney.cloneWtMinutesBeforeDepToAlert(
                AddWatchedJourneyActivity.departureMinuteOptions[departureIndex], activity.arrivalMinutes.get(arrivalIndex),
                activity.forAllDeparturesCheckBox.isChecked(), showNow);
        db.put(journey, true);
        if (showNow) {
            db.showJourneyNow(journey.getAuxDesc());
        }
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }
}
