/*
 * Reads a parcel into one of many classes, choosing the class by the integer id given at
 * construction. Most ids map to a single class. Ids 9 to 14 and 27 are each shared by two classes,
 * and for those the stored owner name picks one: a match builds the named class, and anything else
 * builds the other one. Both the id and the owner are fixed once the instance is built, so every
 * readFrom call on the same creator takes the same branch.
 */
package cz.welnorex.jizdnirady.esws;

import parcel.ParcelCreator;
import parcel.ParcelReader;

/**
 * Creator shared by several classes; the number a CREATOR passes picks the class to read.
 * Where one number stands for two classes, the owner of the CREATOR field decides.
 */
public class EswsParcelCreator extends ParcelCreator<Object> {
    /**
     * Valid ids run from 8 to 29, except 21; any other value reaches the default branch only when
     * readFrom is called, not at construction.
     */
    private final int id;
    /**
     * Compared with equals only for shared ids, so it must be non-null whenever id is 9 to 14 or
     * 27.
     */
    private final String owner;

    public EswsParcelCreator(int id) {
        this.id = id;
        // Computed once here and reused for every readFrom call, so the owner is bound to this
        // instance.
        this.owner = ownerClassName();
    }

    @Override
    public Object readFrom(ParcelReader reader) {
        switch (id) {
            case 8:
                return new EswsTicket.EswsTicketBgPlacesInfo(reader);
            case 9:
                // Example: id 9 with owner equal to EswsAddToBasketSpecialParam's class name
                // builds that param; any other owner string builds EswsTicketPlacesDescInfo, so a
                // wrong owner gives the ticket class rather than an error.
                return owner.equals(EswsSpecialOffers.EswsAddToBasketSpecialParam.class.getName())
                        ? new EswsSpecialOffers.EswsAddToBasketSpecialParam(reader)
                        : new EswsTicket.EswsTicketPlacesDescInfo(reader);
            case 10:
                return owner.equals(EswsSpecialOffers.EswsAddToBasketSpecialResult.class.getName())
                        ? new EswsSpecialOffers.EswsAddToBasketSpecialResult(reader)
                        : new EswsTicket.EswsTicketPlacesInfo(reader);
            case 11:
                return owner.equals(EswsSpecialOffers.EswsGetSpecialOffersConfigParam.class.getName())
                        ? new EswsSpecialOffers.EswsGetSpecialOffersConfigParam(reader)
                        : new EswsTicket.EswsTicketRefundInfo(reader);
            case 12:
                return owner.equals(EswsSpecialOffers.EswsGetSpecialOffersConfigResult.class.getName())
                        ? new EswsSpecialOffers.EswsGetSpecialOffersConfigResult(reader)
                        : new EswsTicket.EswsTicketTrainSchemaInfo(reader);
            case 13:
                return owner.equals(EswsSpecialOffers.EswsSpecialOffersFilterInfo.class.getName())
                        ? new EswsSpecialOffers.EswsSpecialOffersFilterInfo(reader)
                        : new EswsTicket.EswsTicketVehicleBgSchemaImageInfo(reader);
            case 14:
                return owner.equals(EswsSpecialOffers.EswsSpecialOffersGroupInfo.class.getName())
                        ? new EswsSpecialOffers.EswsSpecialOffersGroupInfo(reader)
                        : new EswsTicket.EswsTicketVehicleBgSchemaInfo(reader);
            case 15:
                return new EswsSpecialOffers.EswsSpecialOffersRegionInfo(reader);
            case 16:
                return new EswsSpecialOffers.EswsStandaloneOfferRequest(reader);
            case 17:
                return new EswsSpecialOffers.EswsStandaloneOfferStation(reader);
            case 18:
                return new EswsSpecialOffers.EswsStandaloneTicketInfo(reader);
            case 19:
                return new EswsTicket.EswsActivateTicketParam(reader);
            case 20:
                return new EswsTicket.EswsActivateTicketResult(reader);
            case 22:
                return new EswsBasket.EswsSetPassengersParam(reader);
            case 23:
                return new EswsBasket.EswsSetPassengersResult(reader);
            case 24:
                return new EswsBasket.EswsSetTrainPlacesParam(reader);
            case 25:
                return new EswsBasket.EswsSetTrainPlacesResult(reader);
            case 26:
                return new EswsBasket.EswsThrowBasketAwayParam(reader);
            case 27:
                // Same rule for id 27: only an exact match on EswsThrowBasketAwayResult's class
                // name picks it over EswsGetTicketTrainSchemaParam.
                return owner.equals(EswsBasket.EswsThrowBasketAwayResult.class.getName())
                        ? new EswsBasket.EswsThrowBasketAwayResult(reader)
                        : new EswsTicket.EswsGetTicketTrainSchemaParam(reader);
            case 28:
                return new EswsTicket.EswsGetTicketTrainSchemaResult(reader);
            case 29:
                return new EswsTicket.EswsIdsInfo(reader);
            default:
                // Ids 21, 7 or 30, for example, throw here instead of returning null.
                throw new IllegalArgumentException("No class for creator id " + id);
        }
    }

    @Override
    public Object[] newArray(int size) {
        // The array is typed Object[] for every id, not the concrete class that readFrom returns.
        return new Object[size];
    }
}
