package cz.welnorex.jizdnirady.esws;

import cz.welnorex.jizdnirady.lib.base.ApiBase$ApiParcelable;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.albedor.threeds.sdk.infrastructure.b;
import json.JsonHelper;
import parcel.ParcelCreator;
import parcel.ParcelReader;
import parcel.ParcelWriter;
import t5.i_2;

/**
 * A price offer for a basket: flags, outward and return parts, price, alternative offers, bike and
 * dog info, and the request it answers. The LEGACY_VERSION constants name parcel class versions
 * that lack the later fields.
 */
public class EswsBasket$EswsBasketOffersInfo extends ApiBase$ApiParcelable {
    public static final ParcelCreator CREATOR = new ParcelCreatorFactory(5);
    public static final int LEGACY_VERSION_1 = 1;
    public static final int LEGACY_VERSION_2 = 2;
    private final i_2 alternativeOffers;
    private final EswsBasket$EswsBikesInfo bikesInfo;
    private final EswsBasket$EswsDogsInfo dogsInfo;
    private final int flags;
    private final i_2 parts;
    private final i_2 partsBack;
    private final EswsBasket$EswsPriceOfferRequest priceOfferRequest;
    private final String priceHandle;
    private final int price;

    public EswsBasket$EswsBasketOffersInfo(JSONObject json) throws JSONException {
        this.priceHandle = JsonHelper.getString("priceHandle", json);
        this.flags = json.optInt("flags");

        // each list is collected into a growing array, then wrapped as an immutable list
        r0.i_2.e(4, "initialCapacity");
        Object[] partElements = new Object[4];
        JSONArray partArray = JsonHelper.getArray("parts", json);
        int partCount = 0;
        for (int i = 0; i < partArray.length(); i++) {
            EswsBasket$EswsBasketOffersPartsInfo info = new EswsBasket$EswsBasketOffersPartsInfo(partArray.getJSONObject(i));
            if (partElements.length < partCount + 1) {
                partElements = Arrays.copyOf(partElements, t5.b.c(partElements.length, partCount + 1));
            }
            partElements[partCount++] = info;
        }
        this.parts = i_2.h(partCount, partElements);

        r0.i_2.e(4, "initialCapacity");
        Object[] partBackElements = new Object[4];
        JSONArray partBackArray = JsonHelper.getArray("partsBack", json);
        int partBackCount = 0;
        for (int i = 0; i < partBackArray.length(); i++) {
            EswsBasket$EswsBasketOffersPartsInfo info = new EswsBasket$EswsBasketOffersPartsInfo(partBackArray.getJSONObject(i));
            if (partBackElements.length < partBackCount + 1) {
                partBackElements = Arrays.copyOf(partBackElements, t5.b.c(partBackElements.length, partBackCount + 1));
            }
            partBackElements[partBackCount++] = info;
        }
        this.partsBack = i_2.h(partBackCount, partBackElements);

        // A missing price reads as 0. getCanBuyTicketEsws treats only a negative price as
        // unavailable.
        this.price = json.optInt("price");

        r0.i_2.e(4, "initialCapacity");
        Object[] offerElements = new Object[4];
        JSONArray offerArray = JsonHelper.getArray("alternativeOffer", json);
        int offerCount = 0;
        for (int i = 0; i < offerArray.length(); i++) {
            EswsBasket$EswsAlternativeOffer offer = new EswsBasket$EswsAlternativeOffer(offerArray.getJSONObject(i));
            if (offerElements.length < offerCount + 1) {
                offerElements = Arrays.copyOf(offerElements, t5.b.c(offerElements.length, offerCount + 1));
            }
            offerElements[offerCount++] = offer;
        }
        this.alternativeOffers = i_2.h(offerCount, offerElements);

        this.bikesInfo = new EswsBasket$EswsBikesInfo(JsonHelper.getObject("bikesInfo", json));
        this.dogsInfo = new EswsBasket$EswsDogsInfo(JsonHelper.getObject("dogsInfo", json));
        this.priceOfferRequest = new EswsBasket$EswsPriceOfferRequest(JsonHelper.getObject("request", json));
    }

    /**
     * Flag bit 4096 (0x1000).
     */
    public boolean canRollbackPriceOffer() {
        return (getFlags() & 4096) != 0;
    }

    public JSONObject createJSON() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("priceHandle", this.priceHandle);
        JSONArray array = b.t(json, "flags", this.flags);
        t5.e listIterator = this.parts.listIterator(0);
        while (listIterator.hasNext()) {
            array.put(((EswsBasket$EswsBasketOffersPartsInfo) listIterator.next()).createJSON());
        }
        array = b.u(json, "parts", array);
        listIterator = this.partsBack.listIterator(0);
        while (listIterator.hasNext()) {
            array.put(((EswsBasket$EswsBasketOffersPartsInfo) listIterator.next()).createJSON());
        }
        json.put("partsBack", array);
        array = b.t(json, "price", this.price);
        listIterator = this.alternativeOffers.listIterator(0);
        while (listIterator.hasNext()) {
            array.put(((EswsBasket$EswsAlternativeOffer) listIterator.next()).createJSON());
        }
        json.put("alternativeOffer", array);
        json.put("bikesInfo", this.bikesInfo.createJSON());
        json.put("dogsInfo", this.dogsInfo.createJSON());
        json.put("request", this.priceOfferRequest.createJSON());
        return json;
    }

    public i_2 getAlternativeOffers() {
        return this.alternativeOffers;
    }

    public EswsBasket$EswsBikesInfo getBikesInfo() {
        return this.bikesInfo;
    }

    /**
     * Flag bit 2.
     */
    public boolean getBuyPartTicketEsws() {
        return (getFlags() & 2) != 0;
    }

    /**
     * Needs flag bit 1 and price >= 0. The return direction also needs partsBack to be non-empty,
     * while the outward direction accepts either list being non-empty. For example, flags=1,
     * price=0, no parts and one partsBack entry is true both ways.
     */
    public boolean getCanBuyTicketEsws(boolean back) {
        if (back) {
            return (getFlags() & 1) != 0 && this.price >= 0 && !this.partsBack.isEmpty();
        } else {
            return !((getFlags() & 1) == 0 || this.price < 0 || (this.parts.isEmpty() && this.partsBack.isEmpty()));
        }
    }

    public EswsBasket$EswsDogsInfo getDogsInfo() {
        return this.dogsInfo;
    }

    public int getFlags() {
        return this.flags;
    }

    public i_2 getParts() {
        return this.parts;
    }

    public i_2 getPartsBack() {
        return this.partsBack;
    }

    public int getPrice() {
        return this.price;
    }

    public String getPriceHandle() {
        return this.priceHandle;
    }

    public EswsBasket$EswsPriceOfferRequest getPriceOfferRequest() {
        return this.priceOfferRequest;
    }

    /**
     * Flag bit 1024 (0x400).
     */
    public boolean priceOfferSkipped() {
        return (getFlags() & 1024) != 0;
    }

    /**
     * The write order must match the reading constructor. The last four fields use writeOpt
     * because instances read from older parcels hold null there.
     */
    @Override
    public void save(ParcelWriter parcel, int flags) {
        parcel.write(this.priceHandle);
        parcel.write(this.flags);
        parcel.write(this.parts, flags);
        parcel.write(this.partsBack, flags);
        parcel.write(this.price);
        parcel.writeOpt(this.alternativeOffers, flags);
        parcel.writeOpt(this.bikesInfo, flags);
        parcel.writeOpt(this.dogsInfo, flags);
        parcel.writeOpt(this.priceOfferRequest, flags);
    }

    public EswsBasket$EswsBasketOffersInfo(ParcelReader parcel) {
        this.priceHandle = parcel.readString();
        this.flags = parcel.readInt();
        this.parts = parcel.readImmutableList(EswsBasket$EswsBasketOffersPartsInfo.CREATOR);
        this.partsBack = parcel.readImmutableList(EswsBasket$EswsBasketOffersPartsInfo.CREATOR);
        this.price = parcel.readInt();
        // Class version 1 or older has no alternatives, bikes or dogs, so these stay null. The
        // JSON constructor always creates bikesInfo and dogsInfo, so null here means the instance
        // came from an old parcel.
        if (parcel.getClassVersion(EswsBasket$EswsBasketOffersInfo.class.getName()) <= 1) {
            this.alternativeOffers = null;
            this.bikesInfo = null;
            this.dogsInfo = null;
        } else {
            this.alternativeOffers = parcel.readOptImmutableList(EswsBasket$EswsAlternativeOffer.CREATOR);
            this.bikesInfo = (EswsBasket$EswsBikesInfo) parcel.readOptObject(EswsBasket$EswsBikesInfo.CREATOR);
            this.dogsInfo = (EswsBasket$EswsDogsInfo) parcel.readOptObject(EswsBasket$EswsDogsInfo.CREATOR);
        }
        // Version 2 carries the three fields above but not priceOfferRequest, so the cut-off is
        // one higher here.
        if (parcel.getClassVersion(EswsBasket$EswsBasketOffersInfo.class.getName()) <= 2) {
            this.priceOfferRequest = null;
        } else {
            this.priceOfferRequest = (EswsBasket$EswsPriceOfferRequest) parcel.readOptObject(EswsBasket$EswsPriceOfferRequest.CREATOR);
        }
    }
}
