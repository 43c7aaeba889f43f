package util;

import cz.welnorex.jizdnirady.crws.CrwsConnections;
import cz.welnorex.jizdnirady.esws.EswsBasket;
import ticket.TicketCardData;
import time.DateTime;

/**
 * A bought ticket with the journey it was bought for, as the ticket history shows it; made by
 * JourneyComparator.getDetails. It is also the data of the ticket's card.
 */
public class JourneyDetails extends TicketCardData {

    public final EswsBasket.EswsBasketTicketsInfo ticketsInfo;
    /** The last train of the journey, null without trains. */
    public CrwsConnections.CrwsConnectionTrainInfo lastTrain;
    /** Start and end of the validity (null when the shop sent none). */
    public DateTime firstValidityTime;
    public DateTime finalValidityTime;
    /** The time the history header shows for this ticket once the journey is over. */
    public DateTime validityTime;
    public boolean hasValidityTimes;
    /** The validity start is fixed (the ticket does not wait for its activation). */
    public boolean showFirstValidityTime;
    /** The ticket is still valid (not refunded), so a new search from it makes sense. */
    public boolean isCurrent;
    /** The card's second line: the fare type. */
    public String subtitle = "";

    public JourneyDetails(EswsBasket.EswsBasketTicketsInfo ticket) {
        super(ticket);
        this.ticketsInfo = ticket;
    }
}
