package regions;

import collect.ImmutableList;

/**
 * The regional tickets store (cz.welnorex.jizdnirady.db.RegionalTicketsDb) under the name the SMS
 * tickets screen uses.
 */
public abstract class RegionsStore {

    /** Stores a new regions config and its version. */
    public abstract void save(String versionTimestamp, ImmutableList regions);
}
