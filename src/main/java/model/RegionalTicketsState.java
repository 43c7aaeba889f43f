package model;

import java.util.HashMap;
import java.util.HashSet;

/**
 * What the regional tickets screen keeps across recreation (in store.StateIdStore through its
 * view model): the region, the ticket counts by offer id, the counts put aside while the
 * favourites mode is on, the stops prefilled from the location and whether the region list is
 * open.
 */
public class RegionalTicketsState {
    public String regionId;
    public HashMap ticketCounts = new HashMap<>();
    public HashMap favoritesBackup;
    public HashMap prefilledStops = new HashMap<>();
    public HashSet prefilledRegionIds = new HashSet<>();
    public boolean showRegionSelectionHint = true;
    public boolean regionsOpen;
}
