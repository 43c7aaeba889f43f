/*
 * Turns a parcel reader into one EswsBasket nested object, with the class chosen by the integer
 * given to the constructor; readFrom hands the reader to that class's reader constructor, which
 * decides what is read.
 */
package cz.welnorex.jizdnirady.esws;

import parcel.Creator;
import parcel.ParcelReader;

/**
 * Creator shared by several classes; the number a CREATOR passes picks the class to read.
 */
public class EswsCreator extends Creator<Object> {
    private final int id;

    public EswsCreator(int id) {
        this.id = id;
    }

    @Override
    public Object readFrom(ParcelReader reader) {
        // Only 6 to 9 and 17 to 25 are mapped: id 20 yields EswsComputeBikesParam, while id 10
        // falls to the default.
        switch (id) {
            case 6:
                return new EswsBasket.EswsBasketOffersPartsInfo(reader);
            case 7:
                return new EswsBasket.EswsBasketOffersPlacesDescInfo(reader);
            case 8:
                return new EswsBasket.EswsBasketOffersPlacesInfo(reader);
            case 9:
                return new EswsBasket.EswsBasketOffersPricesInfo(reader);
            case 17:
                return new EswsBasket.EswsBasketTicketsThereAndBackInfo(reader);
            case 18:
                return new EswsBasket.EswsBasketTicketsTrainsInfo(reader);
            case 19:
                return new EswsBasket.EswsBikesInfo(reader);
            case 20:
                return new EswsBasket.EswsComputeBikesParam(reader);
            case 21:
                return new EswsBasket.EswsComputeBikesResult(reader);
            case 22:
                return new EswsBasket.EswsComputeDogsParam(reader);
            case 23:
                return new EswsBasket.EswsComputeDogsResult(reader);
            case 24:
                return new EswsBasket.EswsCreateBasketInfo(reader);
            case 25:
                return new EswsBasket.EswsCreateBasketParam(reader);
            default:
                // The constructor accepts any id, so an unmapped one fails only here, on the first
                // read.
                throw new IllegalArgumentException("No class for creator id " + id);
        }
    }

    @Override
    public Object[] newArray(int size) {
        // Elements start as null, and the array is Object[] whatever class the id picks.
        return new Object[size];
    }
}
