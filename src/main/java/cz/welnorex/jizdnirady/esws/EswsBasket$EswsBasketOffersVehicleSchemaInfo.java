package cz.welnorex.jizdnirady.esws;

import cz.welnorex.jizdnirady.lib.base.ApiBase$ApiParcelable;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import json.JsonHelper;
import t5.i_2;
import parcel.ParcelCreator;
import parcel.ParcelReader;
import parcel.ParcelWriter;

/**
 * A vehicle schema whose placeDescs list is derived from places when built from JSON, and read as
 * is from a parcel.
 */
public class EswsBasket$EswsBasketOffersVehicleSchemaInfo
        extends ApiBase$ApiParcelable {
    public static final ParcelCreator CREATOR;
    private final String num;
    private final int flags;
    private final i_2 places;
    private final i_2 placeDescs;

    static {
        CREATOR = new ParcelCreatorFactory(13);
    }

    public EswsBasket$EswsBasketOffersVehicleSchemaInfo(JSONObject jsonObject)
            throws JSONException {
        this.num = JsonHelper.getString("num", jsonObject);
        this.flags = jsonObject.optInt("flags");
        r0.i_2.e(4, "initialCapacity");
        Object[] placeItems = new Object[4];
        JSONArray rawPlaces = JsonHelper.getArray("places", jsonObject);
        int placeCount = 0;
        for (int p = 0; p < rawPlaces.length(); ++p) {
            EswsBasket$EswsBasketOffersPlacesInfo info = new EswsBasket$EswsBasketOffersPlacesInfo(rawPlaces.getJSONObject(p));
            if (placeItems.length < placeCount + 1) {
                placeItems = Arrays.copyOf(placeItems, t5.b.c(placeItems.length, placeCount + 1));
            }
            placeItems[placeCount++] = info;
        }
        this.places = i_2.h(placeCount, placeItems);
        // One description per place in the same order; the 0, "" and "" values are fixed because a
        // place has no data for them, and this schema's num goes into each one.
        ArrayList<EswsBasket$EswsBasketOffersPlacesDescInfo> placeDescList = new ArrayList<>();
        t5.e placeIterator = this.places.listIterator(0);
        while (placeIterator.hasNext()) {
            EswsBasket$EswsBasketOffersPlacesInfo place = (EswsBasket$EswsBasketOffersPlacesInfo) placeIterator.next();
            placeDescList.add(new EswsBasket$EswsBasketOffersPlacesDescInfo(place.getNum(), place.getFlags(), 0, "", "", this.num, place.getClassPlaces(), place.getInfo()));
        }
        this.placeDescs = i_2.k(placeDescList);
    }

    /**
     * placeDescs is left out because the JSON constructor derives it again from places.
     */
    public JSONObject createJSON()
            throws JSONException {
        JSONObject json = new JSONObject();
        json.put("num", this.num);
        // stores the value and returns a new array for the places
        JSONArray places =
                com.albedor.threeds.sdk.infrastructure.b.t(json, "flags", this.flags);
        t5.e it = this.places.listIterator(0);
        while (it.hasNext())
            places.put(((EswsBasket$EswsBasketOffersPlacesInfo) it.next()).createJSON());
        json.put("places", places);
        return json;
    }

    public int getFlags() {
        return this.flags;
    }

    public String getNum() {
        return this.num;
    }

    public i_2 getPlaceDescs() {
        return this.placeDescs;
    }

    public i_2 getPlaces() {
        return this.places;
    }

    @Override
    public void save(ParcelWriter parcel, int flags) {
        parcel.write(this.num);
        parcel.write(this.flags);
        // The same flags value is passed for both lists; the order must match the ParcelReader
        // constructor.
        parcel.write(this.places, flags);
        parcel.write(this.placeDescs, flags);
    }

    // copies the first argument; the second one is not used
    public EswsBasket$EswsBasketOffersVehicleSchemaInfo(
            EswsBasket$EswsBasketOffersVehicleSchemaInfo source,
            EswsBasket$EswsBasketOffersVehicleSchemaInfo other) {
        this.num = source.num;
        this.flags = source.flags;
        // The lists are shared with source, not copied.
        this.places = source.places;
        this.placeDescs = source.placeDescs;
    }

    public EswsBasket$EswsBasketOffersVehicleSchemaInfo(
            ParcelReader parcel) {
        this.num = parcel.readString();
        this.flags = parcel.readInt();
        this.places = parcel
                .readImmutableList(EswsBasket$EswsBasketOffersPlacesInfo.CREATOR);
        this.placeDescs = parcel
                .readImmutableList(EswsBasket$EswsBasketOffersPlacesDescInfo.CREATOR);
    }
}
