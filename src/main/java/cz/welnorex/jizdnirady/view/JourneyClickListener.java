package cz.welnorex.jizdnirady.view;

import android.view.View;

import cz.welnorex.jizdnirady.crws.CrwsConnections;

/**
 * Clicks of a journey row: 0 on the buy button of a search result (the connection is opened, the
 * ticket is bought from its detail); 0, 3 and 5 on an expired regional ticket's row (its journey
 * is searched again).
 */
public class JourneyClickListener implements View.OnClickListener {
    private final FjResultJourney journey;
    private final FjResultJourney.JourneyCallbacks callbacks;
    private final String from;
    private final String to;
    private final CrwsConnections.CrwsConnectionInfo connection;
    private final int id;

    public JourneyClickListener(FjResultJourney journey, int id) {
        this(journey, null, null, null, null, id);
    }

    public JourneyClickListener(FjResultJourney.JourneyCallbacks callbacks, String from, String to, CrwsConnections.CrwsConnectionInfo connection, int id) {
        this(null, callbacks, from, to, connection, id);
    }

    private JourneyClickListener(FjResultJourney journey, FjResultJourney.JourneyCallbacks callbacks, String from, String to, CrwsConnections.CrwsConnectionInfo connection, int id) {
        this.journey = journey;
        this.callbacks = callbacks;
        this.from = from;
        this.to = to;
        this.connection = connection;
        this.id = id;
    }

    @Override
    public void onClick(View view) {
        if (journey != null) {
            journey.headerRoot.performClick();
        } else if (callbacks != null) {
            callbacks.onFindConnection(from, to, connection);
        }
    }
}
