package cz.welnorex.jizdnirady.view;

import android.view.View;

import cz.welnorex.jizdnirady.esws.EswsBasket;

/**
 * "Change" of the vehicle class on a ČD ticket summary trip row (the class shown beside the
 * train): the same class dialog as ClassChangeClickListener.
 */
public class CdClassChangeClickListener implements View.OnClickListener {
    private final FjResultJourney.ViewHolderTrip holder;
    private final VehicleClassFilter classes;
    private final EswsBasket.EswsBasketOffersTrainsInfo trainsInfo;
    private final int directionType;
    private final StringBuilder classesHtml;
    private final String action;

    public CdClassChangeClickListener(FjResultJourney.ViewHolderTrip holder, VehicleClassFilter classes, EswsBasket.EswsBasketOffersTrainsInfo trainsInfo,
            int directionType, StringBuilder classesHtml, String action) {
        this.holder = holder;
        this.classes = classes;
        this.trainsInfo = trainsInfo;
        this.directionType = directionType;
        this.classesHtml = classesHtml;
        this.action = action;
    }

    @Override
    public void onClick(View view) {
        ClassChangeClickListener.showClassDialog(view, classes, trainsInfo, directionType, classesHtml);
    }
}
