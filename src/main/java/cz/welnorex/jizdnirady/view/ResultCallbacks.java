package cz.welnorex.jizdnirady.view;

/**
 * The callbacks of a connection search result list (FjResultJourney.setJourney).
 */
public interface ResultCallbacks extends TripCallbacks {
}
