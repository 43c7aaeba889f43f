package cz.welnorex.jizdnirady.db;

import creators.IndexedCreator;

import cz.welnorex.jizdnirady.lib.base.ApiBase$ApiParcelable;

import dataio.ApiCreator;
import dataio.ApiDataInput;
import dataio.ApiDataOutput;

public class RegionalTicketsDb$FavoriteTicket extends ApiBase$ApiParcelable {
    public final String ticketName;
    public final int ticketType;
    public static final ApiCreator CREATOR = new IndexedCreator(15);

    public RegionalTicketsDb$FavoriteTicket(String name, int type) {
        ticketName = name;
        ticketType = type;
    }

    /**
     * Fields are read in the order save writes them, name then type; reordering either side makes
     * stored favorites unreadable.
     */
    public RegionalTicketsDb$FavoriteTicket(ApiDataInput in) {
        ticketName = in.readString();
        ticketType = in.readInt();
    }

    @Override
    public final void save(ApiDataOutput out, int flags) {
        out.write(ticketName);
        out.write(ticketType);
    }
}
