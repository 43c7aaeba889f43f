package cz.welnorex.jizdnirady.view;

import android.view.View;

/**
 * Clicks of a ticket card: 0 the card, 1 its "more" button, 2 its activate button; handed to the
 * card's listener.
 */
public class TicketCardClickListener implements View.OnClickListener {
    private final TicketCardView card;
    private final int id;

    public TicketCardClickListener(TicketCardView card, int id) {
        this.card = card;
        this.id = id;
    }

    @Override
    public void onClick(View view) {
        if (card.listener == null) {
            return;
        }
        switch (id) {
            case 0:
                card.listener.onCardClick(card);
                break;
            case 1:
                card.listener.onMoreClick(card);
                break;
            case 2:
                card.listener.onActivateClick(card);
                break;
            default:
                break;
        }
    }
}
