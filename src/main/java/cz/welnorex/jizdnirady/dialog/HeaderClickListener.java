package cz.welnorex.jizdnirady.dialog;

import android.view.View;

import cz.welnorex.jizdnirady.view.FjResultJourney;
import cz.welnorex.jizdnirady.view.TripCallbacks;

/**
 * Click of a journey row's header: 1 in a search result opens the connection; 2 in a ticket
 * row opens the ticket's connection.
 */
public class HeaderClickListener implements View.OnClickListener {
    private final int id;
    private final FjResultJourney journey;
    private final Object callbacks;

    public HeaderClickListener(int id, FjResultJourney journey, Object callbacks) {
        this.id = id;
        this.journey = journey;
        this.callbacks = callbacks;
    }

    @Override
    public void onClick(View view) {
        if (journey.getConnection() == null) {
            return;
        }
        if (id == 1) {
            ((TripCallbacks) callbacks).onConnectionClicked(journey.getConnection());
        } else if (id == 2) {
            ((FjResultJourney.JourneyCallbacks) callbacks).onShowConnection(journey.getConnection());
        }
    }
}
