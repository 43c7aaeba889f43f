/*
 * Reads parcelled objects of several EswsBasket nested classes through one creator type. Each
 * instance keeps the number it was built with, and readFrom switches on that number to call the
 * matching class's reader constructor. Arrays are plain Object arrays whatever the number is. A
 * number with no case, such as 6 to 9, 17 to 25 or anything above 29, is accepted by the
 * constructor and fails only when the first object is read.
 */
package cz.welnorex.jizdnirady.esws;

import parcel.ParcelCreator;
import parcel.ParcelReader;

/**
 * Creator shared by several classes; the number a CREATOR passes picks the class to read.
 */
public class ParcelCreatorFactory extends ParcelCreator<Object> {
    /**
     * Chosen once per CREATOR and never changed, so one instance always reads the same class.
     */
    private final int id;

    public ParcelCreatorFactory(int id) {
        this.id = id;
    }

    @Override
    public Object readFrom(ParcelReader reader) {
        // The numbers are not contiguous, so a new class needs its own case added here with the
        // number its CREATOR passes.
        switch (id) {
            case 0:
                return new EswsBasket.EswsActivationInfo(reader);
            case 1:
                return new EswsBasket.EswsAddToBasketParam(reader);
            case 2:
                return new EswsBasket.EswsAddToBasketResult(reader);
            case 3:
                return new EswsBasket.EswsAlternativeOffer(reader);
            case 4:
                return new EswsBasket.EswsBasketOffersBgPlacesInfo(reader);
            case 5:
                return new EswsBasket.EswsBasketOffersInfo(reader);
            case 10:
                return new EswsBasket.EswsBasketOffersTrainsInfo(reader);
            case 11:
                return new EswsBasket.EswsBasketOffersVehicleBgSchemaImageInfo(reader);
            case 12:
                return new EswsBasket.EswsBasketOffersVehicleBgSchemaInfo(reader);
            case 13:
                return new EswsBasket.EswsBasketOffersVehicleSchemaInfo(reader);
            case 14:
                return new EswsBasket.EswsBasketTicketsAttachmentInfo(reader);
            case 15:
                return new EswsBasket.EswsBasketTicketsInfo(reader);
            case 16:
                return new EswsBasket.EswsBasketTicketsPassengersInfo(reader);
            case 26:
                return new EswsBasket.EswsCreateBasketResult(reader);
            case 27:
                return new EswsBasket.EswsDogsInfo(reader);
            case 28:
                return new EswsBasket.EswsGetBasketInfo(reader);
            case 29:
                return new EswsBasket.EswsGetBasketInfoParam(reader);
            default:
                // Thrown on every read for an unknown number, so a wrong number shows up only when
                // a parcel is read.
                throw new IllegalArgumentException("No class for creator id " + id);
        }
    }

    @Override
    public Object[] newArray(int size) {
        // The element type is Object for every number, not the class that readFrom builds.
        return new Object[size];
    }
}
