package handlers;

import cz.welnorex.jizdnirady.view.FjResultJourney;
import cz.welnorex.jizdnirady.view.TicketCardView;
import listener.TicketCardListener;

/**
 * The ticket cards of a ticket row (12): a card tap opens the ticket, "more" shows its prices and
 * the activate button activates it, through the screen of the row.
 */
public class CustomerProfileTranslationDao implements TicketCardListener {
    private final FjResultJourney journey;
    private final int id;

    public CustomerProfileTranslationDao(FjResultJourney journey, int id) {
        this.journey = journey;
        this.id = id;
    }

    @Override
    public void onCardClick(TicketCardView card) {
        if (journey.ctx != null && card.getTicket() != null) {
            journey.ctx.onTicketClick(card.getTicket());
        }
    }

    @Override
    public void onMoreClick(TicketCardView card) {
        if (journey.ctx != null && card.getTicket() != null) {
            journey.ctx.onShowTicketPrices(card.getTicket());
        }
    }

    @Override
    public void onActivateClick(TicketCardView card) {
        if (journey.ctx != null && card.getTicket() != null) {
            journey.ctx.onActivateClick(card.getTicket().getId());
        }
    }
}
