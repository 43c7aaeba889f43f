package collection;

import java.util.ArrayList;

import cz.welnorex.jizdnirady.esws.EswsTicket.EswsTicketPlacesDescInfo;

/**
 * The places of a ticket shown on the seat map (ShowPlacesBgActivity), in ticket order.
 */
public class SelectedPlaces extends ArrayList<EswsTicketPlacesDescInfo> {

    public SelectedPlaces(int capacity) {
        super(capacity);
    }

    /** The first place; the list must not be empty. */
    public EswsTicketPlacesDescInfo first() {
        return get(0);
    }
}
