package data;

import collect.ImmutableList;
import collect.RegularImmutableList;

import cz.welnorex.jizdnirady.db.RegionalTicketsDb;

/**
 * The regional tickets store (cz.welnorex.jizdnirady.db.RegionalTicketsDb) under the name the
 * regional tickets screen uses, with the fields it reads and writes under the store's monitor.
 */
public abstract class RegionsStore extends regions.RegionsStore {

    /** The region chosen last, "" when none was. */
    public String lastRegionId = "";
    /** The regions of the last config. */
    public RegularImmutableList regionList = ImmutableList.empty();
    /** The ids of the regions the user saved. */
    public RegularImmutableList savedRegionIds = ImmutableList.empty();
    /** How bought tickets are activated: 0 automatically, 1 together, 2 individually. */
    public int activationMode;
    /** The day the regions config was last loaded or confirmed, as dateSource gives it; "" before that. */
    public String configDate = "";
    public final DateSource dateSource = new DateSource();

    /** The current day in the device's time zone, as "yyyy-MM-dd". */
    public static class DateSource {
        public String today() {
            return new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US).format(new java.util.Date());
        }
    }

    public abstract RegularImmutableList getRegions();

    public abstract RegionalTicketsDb.RegionState getRegionState(String regionId);

    public abstract void putRegionState(RegionalTicketsDb.RegionState state);

    public abstract void save();

    public abstract void setConfig(String versionTimestamp, ImmutableList regions);
}
