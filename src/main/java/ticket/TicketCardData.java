package ticket;

import cz.welnorex.jizdnirady.esws.EswsBasket;

/** What a ticket card shows: the ticket, and whether it is shown disabled (a refund is under way or done). */
public class TicketCardData {

    public final EswsBasket.EswsBasketTicketsInfo ticket;
    public final boolean disabled;

    public TicketCardData(EswsBasket.EswsBasketTicketsInfo ticket) {
        this.ticket = ticket;
        this.disabled = ticket.hasRefundStatus();
    }
}
