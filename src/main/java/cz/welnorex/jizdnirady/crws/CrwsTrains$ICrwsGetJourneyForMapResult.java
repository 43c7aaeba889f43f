/*
 * Result contract for the journey-for-map request: a connection, its first legends, the trips for
 * the map, and whether it can be shown.
 */
package cz.welnorex.jizdnirady.crws;

import t5.ImmutableList;

public interface CrwsTrains$ICrwsGetJourneyForMapResult extends CrwsBase$ICrwsResult {
    boolean canShowOnMap();

    CrwsConnections$CrwsConnectionInfo getConnection();

    ImmutableList getFirstConnLegends();

    ImmutableList getTripsForMap();
}
