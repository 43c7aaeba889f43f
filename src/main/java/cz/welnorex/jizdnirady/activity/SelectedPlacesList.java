package cz.welnorex.jizdnirady.activity;

import java.util.ArrayList;

import cz.welnorex.jizdnirady.esws.EswsBasket;

/**
 * The seats chosen on the seat screen, one per place to reserve: choosing one more than the limit
 * drops the oldest choice.
 */
public class SelectedPlacesList extends ArrayList<EswsBasket.EswsBasketOffersPlacesDescInfo> {
    private final int maxSize;

    public SelectedPlacesList(int maxSize) {
        this.maxSize = maxSize;
    }

    @Override
    public boolean add(EswsBasket.EswsBasketOffersPlacesDescInfo place) {
        boolean added = super.add(place);
        if (size() > maxSize) {
            remove(0);
        }
        return added;
    }
}
