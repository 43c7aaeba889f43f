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
 * A background vehicle schema. Its placeDescs list is never read from JSON; it is derived from
 * places.
 */
public class EswsBasket$EswsBasketOffersVehicleBgSchemaInfo extends ApiBase$ApiParcelable {
    public static final ParcelCreator CREATOR = new ParcelCreatorFactory(12);
    private final String num;
    private final String name;
    private final int flags;
    private final i_2 places;
    private final i_2 placeDescs;
    private final i_2 images;

    public EswsBasket$EswsBasketOffersVehicleBgSchemaInfo(JSONObject jsonObject) throws JSONException {
        this.num = JsonHelper.getString("num", jsonObject);
        this.name = JsonHelper.getString("name", jsonObject);
        this.flags = jsonObject.optInt("flags");
        r0.i_2.e(4, "initialCapacity");
        Object[] placeItems = new Object[4];
        JSONArray jsonArray = JsonHelper.getArray("places", jsonObject);
        int placeCount = 0;
        for (int i = 0; i < jsonArray.length(); i++) {
            EswsBasket$EswsBasketOffersBgPlacesInfo info = new EswsBasket$EswsBasketOffersBgPlacesInfo(jsonArray.getJSONObject(i));
            if (placeItems.length < placeCount + 1) {
                placeItems = Arrays.copyOf(placeItems, t5.b.c(placeItems.length, placeCount + 1));
            }
            placeItems[placeCount++] = info;
        }
        this.places = i_2.h(placeCount, placeItems);
        r0.i_2.e(4, "initialCapacity");
        Object[] imageItems = new Object[4];
        JSONArray jsonArray2 = JsonHelper.getArray("images", jsonObject);
        int imageCount = 0;
        for (int i = 0; i < jsonArray2.length(); i++) {
            EswsBasket$EswsBasketOffersVehicleBgSchemaImageInfo info = new EswsBasket$EswsBasketOffersVehicleBgSchemaImageInfo(jsonArray2.getJSONObject(i));
            if (imageItems.length < imageCount + 1) {
                imageItems = Arrays.copyOf(imageItems, t5.b.c(imageItems.length, imageCount + 1));
            }
            imageItems[imageCount++] = info;
        }
        this.images = i_2.h(imageCount, imageItems);
        // One description per place, in the same order as places, so indices line up between the
        // two lists. This must run after places is set.
        ArrayList<EswsBasket$EswsBasketOffersPlacesDescInfo> placeDescList = new ArrayList<>();
        t5.e placeIterator = this.places.listIterator(0);
        while (placeIterator.hasNext()) {
            EswsBasket$EswsBasketOffersBgPlacesInfo next = (EswsBasket$EswsBasketOffersBgPlacesInfo) placeIterator.next();
            // The description gets this schema's num; the third, fourth and fifth values are fixed
            // at 0, "" and "" because the background place has no data for them.
            placeDescList.add(new EswsBasket$EswsBasketOffersPlacesDescInfo(next.getNum(), next.getFlags(), 0, "", "", this.num, next.getClassPlaces(), next.getInfo()));
        }
        this.placeDescs = i_2.k(placeDescList);
    }

    /**
     * placeDescs is not written; the JSON constructor rebuilds it from places, so a JSON round
     * trip still restores it.
     */
    public JSONObject createJSON() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("num", this.num);
        jsonObject.put("name", this.name);
        // stores the value and returns a new array for the next list
        JSONArray jsonArray = com.albedor.threeds.sdk.infrastructure.b.t(jsonObject, "flags", this.flags);
        t5.e it = this.places.listIterator(0);
        while (it.hasNext()) {
            jsonArray.put(((EswsBasket$EswsBasketOffersBgPlacesInfo) it.next()).createJSON());
        }
        JSONArray jsonArray2 = com.albedor.threeds.sdk.infrastructure.b.u(jsonObject, "places", jsonArray);
        it = this.images.listIterator(0);
        while (it.hasNext()) {
            jsonArray2.put(((EswsBasket$EswsBasketOffersVehicleBgSchemaImageInfo) it.next()).createJSON());
        }
        jsonObject.put("images", jsonArray2);
        return jsonObject;
    }

    public int getFlags() {
        return this.flags;
    }

    public i_2 getImages() {
        return this.images;
    }

    public String getName() {
        return this.name;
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
    public void save(ParcelWriter parcelWriter, int i) {
        parcelWriter.write(this.num);
        parcelWriter.write(this.name);
        parcelWriter.write(this.flags);
        // Unlike JSON, the parcel carries placeDescs directly and the reader does not rebuild it.
        // The order must match the ParcelReader constructor.
        parcelWriter.write(this.places, i);
        parcelWriter.write(this.placeDescs, i);
        parcelWriter.write(this.images, i);
    }

    public EswsBasket$EswsBasketOffersVehicleBgSchemaInfo(ParcelReader parcelReader) {
        this.num = parcelReader.readString();
        this.name = parcelReader.readString();
        this.flags = parcelReader.readInt();
        this.places = parcelReader.readImmutableList(EswsBasket$EswsBasketOffersBgPlacesInfo.CREATOR);
        this.placeDescs = parcelReader.readImmutableList(EswsBasket$EswsBasketOffersPlacesDescInfo.CREATOR);
        this.images = parcelReader.readImmutableList(EswsBasket$EswsBasketOffersVehicleBgSchemaImageInfo.CREATOR);
    }

}
