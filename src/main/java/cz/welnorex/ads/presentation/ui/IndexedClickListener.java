/*
 * Forwards a click to a trip row's holder together with the train info bound to that row, but only
 * for id 11; any other id makes the click do nothing.
 */
package cz.welnorex.ads.presentation.ui;

import android.view.View;

import cz.welnorex.jizdnirady.esws.EswsBasket;
import cz.welnorex.jizdnirady.view.FjResultJourney;

/**
 * Click of a ticket summary trip row's place details (11): the details open as a page.
 */
public class IndexedClickListener implements View.OnClickListener {
    private final int id;
    /**
     * Holder and train info are fixed at construction, so each row needs its own listener.
     */
    private final FjResultJourney.ViewHolderTrip holder;
    private final EswsBasket.EswsBasketOffersTrainsInfo trainsInfo;

    public IndexedClickListener(int id, FjResultJourney.ViewHolderTrip holder, EswsBasket.EswsBasketOffersTrainsInfo trainsInfo) {
        this.id = id;
        this.holder = holder;
        this.trainsInfo = trainsInfo;
    }

    @Override
    public void onClick(View view) {
        if (id == 11) {
            holder.onTicketSummaryPlaceDetailClick(trainsInfo, view);
        }
    }
}
