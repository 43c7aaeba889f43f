package cz.welnorex.jizdnirady.view;

import cz.welnorex.jizdnirady.esws.EswsBasket;

/**
 * The ticket summary screen behind its trip rows (FjResultJourney.setJourneyTicketSummary): it
 * changes the places of a train.
 */
public interface TicketSummaryCallbacks {
    void onChangePlaces(EswsBasket.EswsBasketOffersTrainsInfo trainsInfo, int indexJourney, VehicleClassFilter classes, String action);
}
