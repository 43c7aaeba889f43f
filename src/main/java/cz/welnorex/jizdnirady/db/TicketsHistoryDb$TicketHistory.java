/*
 * Wraps one basket tickets-info record as a parcelable ticket-history entry, with CREATOR built
 * from an IndexedCreator given 18.
 */
package cz.welnorex.jizdnirady.db;

import creators.IndexedCreator;

import cz.welnorex.jizdnirady.esws.EswsBasket$EswsBasketTicketsInfo;
import cz.welnorex.jizdnirady.lib.base.ApiBase$ApiParcelable;

import dataio.ApiCreator;
import dataio.ApiDataOutput;

public class TicketsHistoryDb$TicketHistory extends ApiBase$ApiParcelable {
    public EswsBasket$EswsBasketTicketsInfo ticketsInfo;
    public static final ApiCreator CREATOR = new IndexedCreator(18);

    public TicketsHistoryDb$TicketHistory(EswsBasket$EswsBasketTicketsInfo ticketsInfo) {
        this.ticketsInfo = ticketsInfo;
    }

    /**
     * Leaves ticketsInfo null until it is assigned.
     */
    public TicketsHistoryDb$TicketHistory() {}

    @Override
    public final void save(ApiDataOutput out, int flags) {
        // The only field written is ticketsInfo, passing the caller's flags through unchanged.
        out.write(ticketsInfo, flags);
    }
}
