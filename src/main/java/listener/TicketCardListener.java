package listener;

import cz.welnorex.jizdnirady.view.TicketCardView;

/**
 * What a ticket card (TicketCardView) hands to its screen: a tap on the card, on its "more"
 * button and on its activate button.
 */
public interface TicketCardListener {
    void onCardClick(TicketCardView card);

    void onMoreClick(TicketCardView card);

    void onActivateClick(TicketCardView card);
}
