/*
 * Builds EswsBasket nested objects from a parcel reader, with the constructor's id choosing which
 * class's reader constructor runs. Ids here run contiguously from 0 to 21 and are numbered
 * separately from EswsCreator: id 6 gives EswsBasketOffersPartsInfo there but
 * EswsPriceOfferPlaceDetailInfo here, so an id means something only together with the creator
 * class that holds it.
 */
package cz.welnorex.jizdnirady.esws;

import parcel.ParcelCreator;
import parcel.ParcelReader;

/**
 * Creator shared by several classes; the number a CREATOR passes picks the class to read.
 */
public class EswsCreatorsProfile extends ParcelCreator<Object> {
    /**
     * Fixed for the life of the instance, so every readFrom call picks the same class.
     */
    private final int id;

    public EswsCreatorsProfile(int id) {
        this.id = id;
    }

    @Override
    public Object readFrom(ParcelReader reader) {
        // Several consecutive ids pair a parameter type with its result type; for example, 18
        // gives EswsSetBikesParam and 19 gives EswsSetBikesResult.
        switch (id) {
            case 0:
                return new EswsBasket.EswsGetBasketInfoResult(reader);
            case 1:
                return new EswsBasket.EswsGetPriceOfferInfoParam(reader);
            case 2:
                return new EswsBasket.EswsGetPriceOfferInfoResult(reader);
            case 3:
                return new EswsBasket.EswsGetTrainSchema1Param(reader);
            case 4:
                return new EswsBasket.EswsGetTrainSchema1Result(reader);
            case 5:
                return new EswsBasket.EswsGetTrainSchemaInfo(reader);
            case 6:
                return new EswsBasket.EswsPriceOfferPlaceDetailInfo(reader);
            case 7:
                return new EswsBasket.EswsPriceOfferRequest(reader);
            case 8:
                return new EswsBasket.EswsPriceOfferReservationsInfo(reader);
            case 9:
                return new EswsBasket.EswsPriceOfferRollbackParam(reader);
            case 10:
                return new EswsBasket.EswsPriceOfferRollbackResult(reader);
            case 11:
                return new EswsBasket.EswsRemoveFromBasketParam(reader);
            case 12:
                return new EswsBasket.EswsRemoveFromBasketResult(reader);
            case 13:
                return new EswsBasket.EswsRemoveFromPriceOfferParam(reader);
            case 14:
                return new EswsBasket.EswsRemoveFromPriceOfferResult(reader);
            case 15:
                return new EswsBasket.EswsReservationType(reader);
            case 16:
                return new EswsBasket.EswsSetActivationTypeParam(reader);
            case 17:
                return new EswsBasket.EswsSetActivationTypeResult(reader);
            case 18:
                return new EswsBasket.EswsSetBikesParam(reader);
            case 19:
                return new EswsBasket.EswsSetBikesResult(reader);
            case 20:
                return new EswsBasket.EswsSetDogsParam(reader);
            case 21:
                return new EswsBasket.EswsSetDogsResult(reader);
            default:
                // Ids below 0 or above 21 reach here, and the exception surfaces only when
                // reading, not when the creator is built.
                throw new IllegalArgumentException("No class for creator id " + id);
        }
    }

    @Override
    public Object[] newArray(int size) {
        // The returned array holds nulls and is typed Object[] regardless of which class the id
        // selects.
        return new Object[size];
    }
}
