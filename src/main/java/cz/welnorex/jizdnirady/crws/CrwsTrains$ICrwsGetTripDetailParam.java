/*
 * Trip detail request parameters; cloneWithCoors derives a journey-for-map parameter with or
 * without coordinates.
 */
package cz.welnorex.jizdnirady.crws;

public interface CrwsTrains$ICrwsGetTripDetailParam extends CrwsBase$ICrwsParam {
    CrwsTrains$ICrwsGetJourneyForMapParam cloneWithCoors(boolean withCoors);

    String getCombId();

    String getDelayQuery();

    boolean getIsArr();
}
