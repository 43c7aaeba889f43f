/*
 * Reads a regional tickets database record from an ApiDataInput, the class picked by an id fixed
 * at construction. Id 15 gives a FavoriteTicket and 16 a RegionState. Any other id throws
 * IllegalArgumentException when create runs.
 */
package creators;

import cz.welnorex.jizdnirady.db.RegionalTicketsDb;
import cz.welnorex.jizdnirady.lib.base.ApiBase;
import cz.welnorex.jizdnirady.lib.base.ApiDataIO;

/**
 * Creator shared by several classes; the number a CREATOR passes picks the class to read.
 */
public class IndexedCreator extends ApiBase.ApiCreator<Object> {
    private final int id;

    public IndexedCreator(int id) {
        this.id = id;
    }

    @Override
    public Object create(ApiDataIO.ApiDataInput in) {
        switch (id) {
            case 15:
                return new RegionalTicketsDb.FavoriteTicket(in);
            case 16:
                return new RegionalTicketsDb.RegionState(in);
            default:
                throw new IllegalArgumentException("No class for creator id " + id);
        }
    }

    @Override
    public Object[] newArray(int size) {
        // The array type does not depend on the id.
        return new Object[size];
    }
}
