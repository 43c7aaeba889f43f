package cz.welnorex.jizdnirady.activity;

import android.content.Context;
import android.content.Intent;

/**
 * Plain stand-in of the map of one train (no map rendering here): the journey map screen opened
 * with a train's map param, from the train detail.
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
