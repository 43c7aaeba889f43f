package cz.welnorex.jizdnirady.activity;

import android.content.Context;
import android.content.Intent;

/**
 * The map of one train, from the train detail: the journey map loading the train's route with
 * coordinates (its param, forTrip), headed by the train's name.
 */
public class TripMapActivity extends JourneyMapActivity {

    public static Intent newIntent(Context context, JourneyMapActivityParam param, long searchDateInMillis) {
        return createIntent(context, param, false, null, null, null, searchDateInMillis).setClass(context, TripMapActivity.class);
    }

    @Override
    public String getScreenName() {
        return "TripMap";
    }
}
