/*
 * Forwards the taps of a ticket row's passenger lines to the row's history screen
 * (journey.historyContext): a ticket tap, an activate tap with the ticket's id, and a barcode long
 * press that opens the menu. A tap is dropped while that screen is null.
 */
package handlers;

import cz.welnorex.jizdnirady.esws.EswsBasket;
import cz.welnorex.jizdnirady.view.FjResultJourney;
import cz.welnorex.jizdnirady.view.TicketHistoryPassengerLine;

/**
 * A ticket row's passenger lines (14) hand their taps to the screen of the row.
 */
public class JourneyListener implements TicketHistoryPassengerLine.TicketActionListener {
    private final FjResultJourney journey;
    private final int id;

    public JourneyListener(FjResultJourney journey, int id) {
        this.journey = journey;
        this.id = id;
    }

    @Override
    public void onTicketClick(EswsBasket.EswsBasketTicketsInfo ticketInfo) {
        // The screen is read at tap time, not when the listener is made, so a screen set later
        // still gets the taps.
        if (journey.historyContext != null) {
            journey.historyContext.onTicketClick(ticketInfo);
        }
    }

    @Override
    public void onActivateTicket(String ticketId) {
        if (journey.historyContext != null) {
            journey.historyContext.onActivateClick(ticketId);
        }
    }

    @Override
    public void onBarcodeLongClick() {
        if (journey.historyContext != null) {
            journey.historyContext.onOpenMenu();
        }
    }
}
