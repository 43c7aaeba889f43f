/*
 * Opens the connection detail for a tapped ticket row by passing the stored connection to the
 * journey callbacks' showConnectionDetail.
 */
package cz.welnorex.jizdnirady.view;

import android.view.View;

import cz.welnorex.jizdnirady.crws.CrwsConnections;

/**
 * Click of a regional ticket summary row (0): the connection of the ticket opens.
 */
public class HistoryClickListener implements View.OnClickListener {
    private final FjResultJourney.JourneyCallbacks callbacks;
    private final CrwsConnections.CrwsConnectionInfo connection;
    private final int id;

    public HistoryClickListener(FjResultJourney.JourneyCallbacks callbacks, CrwsConnections.CrwsConnectionInfo connection, int id) {
        this.callbacks = callbacks;
        this.connection = connection;
        this.id = id;
    }

    @Override
    public void onClick(View view) {
        // The callbacks given to the constructor must be non-null, since this call is made without
        // a check.
        callbacks.showConnectionDetail(connection);
    }
}
