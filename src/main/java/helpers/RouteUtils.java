package helpers;

import cz.welnorex.jizdnirady.crws.CrwsTrains;

/**
 * Stops of a train route that the journey cannot use.
 */
public class RouteUtils {

    /**
     * True when the stop is left out (route flag 0x80, the flag the train detail strikes through),
     * or, checked as the leg's departure (TRUE) or arrival (FALSE), when it has no departure or
     * arrival time there. Stops in between are checked with null, on the flag only.
     */
    public static boolean isRouteFiltered(CrwsTrains.CrwsTrainRouteInfo stop, Boolean isDepartureOrNull) {
        if ((stop.getFlags() & 0x80) != 0) {
            return true;
        }
        if (isDepartureOrNull == null) {
            return false;
        }
        return isDepartureOrNull ? stop.getOptDepDateTime() == null : stop.getOptArrDateTime() == null;
    }
}
