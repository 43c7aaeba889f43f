/*
 * Click handler for the place button on a ticket trip row. At construction it captures the row
 * holder, the ticket and train info, the screen name, the journey callbacks and the ticket's
 * places. On click it passes all of them, unchanged, to the holder's onHistoryPlacesClick.
 */
package cz.welnorex.jizdnirady.view;

import android.view.View;

import cz.welnorex.jizdnirady.esws.EswsBasket;
import cz.welnorex.jizdnirady.model.TicketPlacesWrapper;

/**
 * "Show" of the places on a ticket's trip row: the ticket's places in the train open.
 */
public class PlaceButtonClickListener implements View.OnClickListener {
    private final FjResultJourney.ViewHolderTrip holder;
    private final EswsBasket.EswsBasketTicketsInfo ticketInfo;
    private final EswsBasket.EswsBasketTicketsTrainsInfo trainInfo;
    private final String screenName;
    private final FjResultJourney.JourneyCallbacks callbacks;
    private final TicketPlacesWrapper places;

    public PlaceButtonClickListener(FjResultJourney.ViewHolderTrip holder, EswsBasket.EswsBasketTicketsInfo ticketInfo, EswsBasket.EswsBasketTicketsTrainsInfo trainInfo,
            String screenName, FjResultJourney.JourneyCallbacks callbacks, TicketPlacesWrapper places) {
        this.holder = holder;
        this.ticketInfo = ticketInfo;
        this.trainInfo = trainInfo;
        this.screenName = screenName;
        this.callbacks = callbacks;
        this.places = places;
    }

    @Override
    public void onClick(View view) {
        // The fields are final and are handed over exactly as captured, so a row rebound to
        // another ticket needs a new listener.
        holder.onHistoryPlacesClick(ticketInfo, trainInfo, screenName, callbacks, places, view);
    }
}
