package cz.welnorex.jizdnirady.esws;

import json.JsonHelper;
import cz.welnorex.jizdnirady.lib.base.ApiBase$ApiParcelable;
import collect.ImmutableList;
import collect.PlaceIterator;
import parcel.ParcelCreator;
import parcel.ParcelReader;
import parcel.ParcelWriter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Background schema of one vehicle. Here num is a String and becomes the vehicleNum of every
 * derived place description.
 */
public class EswsTicket$EswsTicketVehicleBgSchemaInfo extends ApiBase$ApiParcelable {
    public static final ParcelCreator CREATOR = new EswsParcelCreator(14);
    private final int flags;
    private final ImmutableList images;
    private final String name;
    private final String num;
    private final ImmutableList placeDescs;
    private final ImmutableList places;

    public EswsTicket$EswsTicketVehicleBgSchemaInfo(ParcelReader parcelReader) {
        this.num = parcelReader.readString();
        this.name = parcelReader.readString();
        this.flags = parcelReader.readInt();
        this.places = parcelReader.readImmutableList(EswsTicket$EswsTicketBgPlacesInfo.CREATOR);
        this.placeDescs = parcelReader.readImmutableList(EswsTicket$EswsTicketPlacesDescInfo.CREATOR);
        this.images = parcelReader.readImmutableList(EswsTicket$EswsTicketVehicleBgSchemaImageInfo.CREATOR);
    }

    /**
     * placeDescs is not read from JSON; it is built below from places, so it must come after
     * places is set.
     */
    public EswsTicket$EswsTicketVehicleBgSchemaInfo(JSONObject object) throws JSONException {
        this.num = JsonHelper.optString("num", object);
        this.name = JsonHelper.optString("name", object);
        this.flags = object.optInt("flags");
        ArrayList arrayList = new ArrayList();
        JSONArray array = JsonHelper.optArray("places", object);
        for (int i = 0; i < array.length(); i++) {
            arrayList.add(new EswsTicket$EswsTicketBgPlacesInfo(array.getJSONObject(i)));
        }
        this.places = ImmutableList.copyOf(arrayList);
        ArrayList arrayList2 = new ArrayList();
        JSONArray array2 = JsonHelper.optArray("images", object);
        for (int i2 = 0; i2 < array2.length(); i2++) {
            arrayList2.add(new EswsTicket$EswsTicketVehicleBgSchemaImageInfo(array2.getJSONObject(i2)));
        }
        this.images = ImmutableList.copyOf(arrayList2);
        // Place descriptions are derived from the places of this vehicle
        ArrayList arrayList3 = new ArrayList();
        PlaceIterator listIterator = this.places.listIterator(0);
        while (listIterator.hasNext()) {
            EswsTicket$EswsTicketBgPlacesInfo place = (EswsTicket$EswsTicketBgPlacesInfo) listIterator.next();
            // Each place's desc value becomes the description num. placeFlags is set to 0, and
            // name and ticketName to "". Because description equality uses only num and
            // vehicleNum, two places in this vehicle with the same desc give equal descriptions.
            arrayList3.add(new EswsTicket$EswsTicketPlacesDescInfo(place.getDesc(), place.getFlags(), 0, "", "", this.num, place.getClassPlaces(), place.getInfo()));
        }
        this.placeDescs = ImmutableList.copyOf(arrayList3);
    }

    /**
     * placeDescs is not written. After a JSON round trip it is rebuilt from places, and anything
     * set on it separately is lost.
     */
    public JSONObject createJSON() throws JSONException {
        JSONObject object = new JSONObject();
        object.put("num", this.num);
        object.put("name", this.name);
        // The array returned here collects places, and the next call's result collects images. The
        // loop order must follow this chain.
        JSONArray array = com.albedor.threeds.sdk.infrastructure.b.t(object, "flags", this.flags);
        PlaceIterator listIterator = this.places.listIterator(0);
        while (listIterator.hasNext()) {
            array.put(((EswsTicket$EswsTicketBgPlacesInfo) listIterator.next()).createJSON());
        }
        JSONArray array2 = com.albedor.threeds.sdk.infrastructure.b.u(object, "places", array);
        PlaceIterator listIterator2 = this.images.listIterator(0);
        while (listIterator2.hasNext()) {
            array2.put(((EswsTicket$EswsTicketVehicleBgSchemaImageInfo) listIterator2.next()).createJSON());
        }
        object.put("images", array2);
        return object;
    }

    public int getFlags() {
        return this.flags;
    }

    public ImmutableList getImages() {
        return this.images;
    }

    public String getName() {
        return this.name;
    }

    public String getNum() {
        return this.num;
    }

    public ImmutableList getPlaceDescs() {
        return this.placeDescs;
    }

    public ImmutableList getPlaces() {
        return this.places;
    }

    @Override
    public void save(ParcelWriter parcelWriter, int i) {
        parcelWriter.write(this.num);
        parcelWriter.write(this.name);
        parcelWriter.write(this.flags);
        parcelWriter.write(this.places, i);
        parcelWriter.write(this.placeDescs, i);
        parcelWriter.write(this.images, i);
    }
}
