/*
 * Hands the connection of a tapped ticket trip row to the journey callbacks' onShowConnection.
 */
package cz.welnorex.jizdnirady.view;

import android.view.View;

import cz.welnorex.jizdnirady.crws.CrwsConnections;

/**
 * Click of a ticket's trip row: the connection of the ticket opens.
 */
public class HistoryRootClickListener implements View.OnClickListener {
    private final FjResultJourney.JourneyCallbacks callbacks;
    private final CrwsConnections.CrwsConnectionInfo connection;

    public HistoryRootClickListener(FjResultJourney.JourneyCallbacks callbacks, CrwsConnections.CrwsConnectionInfo connection) {
        this.callbacks = callbacks;
        this.connection = connection;
    }

    @Override
    public void onClick(View view) {
        // The callbacks given to the constructor must be non-null, because this is called without
        // a check.
        callbacks.onShowConnection(connection);
    }
}
