package cz.welnorex.jizdnirady.esws;

import cz.welnorex.jizdnirady.lib.base.ApiBase$ApiParcelable;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import core.ParcelCreator;
import core.ParcelReader;
import core.ParcelWriter;
import json.JsonHelper;
import t5.i_2;

/**
 * Seat schema of one vehicle. Place descriptions are derived from the places, one per place and in
 * the same order.
 */
public class EswsTicket$EswsTicketVehicleSchemaInfo extends ApiBase$ApiParcelable {
    public static final ParcelCreator CREATOR = new CreatorFactory(15);
    private final String num;
    private final int flags;
    private final i_2 places;
    private final i_2 placeDescs;

    public EswsTicket$EswsTicketVehicleSchemaInfo(JSONObject jObject) throws JSONException {
        num = JsonHelper.getString("num", jObject);
        // optInt yields 0 when "flags" is missing or not a number.
        flags = jObject.optInt("flags");
        r0.i_2.e(4, "initialCapacity");
        Object[] placesTmp = new Object[4];
        JSONArray placesArr = JsonHelper.getJSONArray("places", jObject);
        int count = 0;
        // count is the number of filled slots; only the first count entries of placesTmp are
        // passed on, so an empty array gives 0.
        for(int i = 0; i < placesArr.length(); i++) {
            EswsTicket$EswsTicketPlacesInfo place = new EswsTicket$EswsTicketPlacesInfo(placesArr.getJSONObject(i));
            int newCount = count + 1;
            if(placesTmp.length < newCount) {
                placesTmp = Arrays.copyOf(placesTmp, t5.b.c(placesTmp.length, newCount));
            }
            placesTmp[count] = place;
            count = newCount;
        }
        places = i_2.h(count, placesTmp);
        ArrayList<EswsTicket$EswsTicketPlacesDescInfo> placeDescsTmp = new ArrayList<EswsTicket$EswsTicketPlacesDescInfo>();
        t5.e placesIt = places.listIterator(0);
        while(placesIt.hasNext()) {
            EswsTicket$EswsTicketPlacesInfo place = (EswsTicket$EswsTicketPlacesInfo) placesIt.next();
            // Each description takes the place's own values plus this vehicle's num; the third
            // argument is always 0 and both strings are empty.
            EswsTicket$EswsTicketPlacesDescInfo placeDesc = new EswsTicket$EswsTicketPlacesDescInfo(place.getNum(), place.getFlags(), 0, "", "", num, place.getClassPlaces(), place.getInfo());
            placeDescsTmp.add(placeDesc);
        }
        placeDescs = i_2.k(placeDescsTmp);
    }

    /**
     * placeDescs is not written, because the JSON constructor rebuilds it from places.
     */
    public JSONObject createJSON() throws JSONException {
        JSONObject ret = new JSONObject();
        ret.put("num", num);
        JSONArray jArr = com.albedor.threeds.sdk.infrastructure.b.t(ret, "flags", flags);
        t5.e placesIt = places.listIterator(0);
        while(placesIt.hasNext()) {
            jArr.put(((EswsTicket$EswsTicketPlacesInfo) placesIt.next()).createJSON());
        }
        ret.put("places", jArr);

        return ret;
    }

    public int getFlags() {
        return flags;
    }

    public String getNum() {
        return num;
    }

    public i_2 getPlaceDescs() {
        return placeDescs;
    }

    public i_2 getPlaces() {
        return places;
    }

    @Override
    public void save(ParcelWriter dest, int flags) {
        dest.write(num);
        // this.flags is the field; the bare flags is the parcel flags handed to the lists. Order
        // must match the parcel constructor.
        dest.write(this.flags);
        dest.write(places, flags);
        dest.write(placeDescs, flags);
    }

    public EswsTicket$EswsTicketVehicleSchemaInfo(ParcelReader src) {
        num = src.readString();
        flags = src.readInt();
        places = src.readImmutableList(EswsTicket$EswsTicketPlacesInfo.CREATOR);
        placeDescs = src.readImmutableList(EswsTicket$EswsTicketPlacesDescInfo.CREATOR);
    }
}
