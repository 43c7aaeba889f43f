/*
 * Click handler for the place change button on a ticket summary trip row. On click it forwards the
 * train info, direction type, class filter and action captured at construction to
 * TicketSummaryCallbacks.onChangePlaces, which does the work.
 */
package cz.welnorex.jizdnirady.view;

import android.view.View;

import cz.welnorex.jizdnirady.esws.EswsBasket;

/**
 * "Change" of the places on a ticket summary trip row: handed to the summary screen.
 */
public class PlaceChangeClickListener implements View.OnClickListener {
    private final FjResultJourney.ViewHolderTrip holder;
    private final TicketSummaryCallbacks callbacks;
    private final EswsBasket.EswsBasketOffersTrainsInfo trainsInfo;
    private final int directionType;
    private final VehicleClassFilter classes;
    private final String action;

    public PlaceChangeClickListener(FjResultJourney.ViewHolderTrip holder, TicketSummaryCallbacks callbacks, EswsBasket.EswsBasketOffersTrainsInfo trainsInfo,
            int directionType, VehicleClassFilter classes, String action) {
        this.holder = holder;
        this.callbacks = callbacks;
        this.trainsInfo = trainsInfo;
        this.directionType = directionType;
        this.classes = classes;
        this.action = action;
    }

    @Override
    public void onClick(View view) {
        // The direction type is passed as the callback's indexJourney argument; because the fields
        // are final, a rebound row needs a new listener.
        callbacks.onChangePlaces(trainsInfo, directionType, classes, action);
    }
}
