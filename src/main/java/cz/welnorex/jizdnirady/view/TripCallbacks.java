package cz.welnorex.jizdnirady.view;

import cz.welnorex.jizdnirady.crws.CrwsConnections;

/**
 * What a row of a connection list (FjResultJourney) hands to its screen: a tap on the connection.
 */
public interface TripCallbacks {
    void onConnectionClicked(CrwsConnections.CrwsConnectionInfo connection);
}
