package cz.welnorex.ads.presentation.ui;

import android.view.View;

import cz.welnorex.jizdnirady.activity.DelayHistoryActivity;
import cz.welnorex.jizdnirady.crws.CrwsConnections;
import cz.welnorex.jizdnirady.view.FjResultJourney;
import cz.welnorex.jizdnirady.view.TripCallbacks;

/**
 * Clicks of a journey row: 7 the header of a search result (the connection opens), 8 the header
 * of a ticket in the ticket list (its connection opens), 9 a train's delay (its delay history
 * opens).
 */
public class DelayClickListener implements View.OnClickListener {
    private final int id;
    private final Object first;
    private final Object second;

    public DelayClickListener(int id, Object first, Object second) {
        this.id = id;
        this.first = first;
        this.second = second;
    }

    @Override
    public void onClick(View view) {
        switch (id) {
            case 7:
                ((TripCallbacks) first).onConnectionClicked((CrwsConnections.CrwsConnectionInfo) second);
                break;
            case 8: {
                final FjResultJourney journey = (FjResultJourney) first;
                if (journey.getConnection() != null) {
                    ((FjResultJourney.JourneyCallbacks) second).onShowConnection(journey.getConnection());
                }
                break;
            }
            case 9:
                view.getContext().startActivity(DelayHistoryActivity.newIntent(view.getContext(), (CrwsConnections.CrwsConnectionTrainInfo) second));
                break;
            default:
                break;
        }
    }
}
