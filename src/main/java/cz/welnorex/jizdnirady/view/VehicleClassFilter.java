package cz.welnorex.jizdnirady.view;

import java.util.ArrayList;
import java.util.List;

import cz.welnorex.jizdnirady.esws.EswsBasket;

/**
 * The vehicle classes offered for a ticket part and the one chosen (ticket summary rows).
 */
public class VehicleClassFilter {
    public final String selectedClassId;
    public final ArrayList<EswsBasket.BasketOffersPartsInfoClass> partsClasses;

    public VehicleClassFilter(String selectedClassId, List partsClasses) {
        this.selectedClassId = selectedClassId;
        this.partsClasses = partsClasses == null ? new ArrayList<>() : new ArrayList<EswsBasket.BasketOffersPartsInfoClass>(partsClasses);
    }
}
