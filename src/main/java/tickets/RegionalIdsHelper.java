package tickets;

import cz.welnorex.jizdnirady.esws.EswsBasket;
import util.JourneyComparator;

/** The regional system of a ticket under the name the history rows use; see JourneyComparator.getTripIndex. */
public abstract class RegionalIdsHelper {

    public static int getRegionalIdsType(EswsBasket.EswsBasketTicketsInfo ticket) {
        return JourneyComparator.getTripIndex(ticket);
    }
}
