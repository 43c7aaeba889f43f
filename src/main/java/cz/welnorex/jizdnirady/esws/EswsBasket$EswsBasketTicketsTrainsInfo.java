package cz.welnorex.jizdnirady.esws;

import cz.welnorex.jizdnirady.lib.base.ApiBase$ApiParcelable;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import a.JsonHelper;
import t5.ImmutableList;
import z7.ParcelCreator;
import z7.ParcelReader;
import z7.ParcelWriter;

/**
 * One train entry of a ticket. Its parcel form has a version gate for ticketSchemaEnabled.
 */
public class EswsBasket$EswsBasketTicketsTrainsInfo extends ApiBase$ApiParcelable {

    /**
     * Parcels whose class version is at or below this value were written without
     * ticketSchemaEnabled.
     */
    public static final int LEGACY_VERSION_1 = 1;

    public static final ParcelCreator CREATOR = new EswsCreator(18);

    private final int connIndex;

    private final ImmutableList<String> place;

    private final String stand;

    private final String vehicle;

    private final boolean ticketSchemaEnabled;

    public EswsBasket$EswsBasketTicketsTrainsInfo(JSONObject json) throws JSONException {
        // A missing connIndex becomes 0 and a missing ticketSchemaEnabled becomes false.
        this.connIndex = json.optInt("connIndex");
        // collects the places into a growing array, then wraps it in an immutable list
        r0.i_2.e(4, "initialCapacity");
        Object[] placeArray = new Object[4];
        JSONArray placeJsonArray = JsonHelper.getJSONArray("place", json);
        int size = 0;
        for (int i = 0; i < placeJsonArray.length(); i++) {
            String item = placeJsonArray.getString(i);
            // The place array grows only when full, so with 4 starting slots the fifth place
            // triggers the first copy.
            if (placeArray.length < size + 1) {
                placeArray = Arrays.copyOf(placeArray, t5.b.c(placeArray.length, size + 1));
            }
            placeArray[size] = item;
            size++;
        }
        this.place = ImmutableList.h(size, placeArray);
        this.stand = JsonHelper.getString("stand", json);
        this.vehicle = JsonHelper.getString("vehicle", json);
        this.ticketSchemaEnabled = json.optBoolean("ticketSchemaEnabled", false);
    }

    public JSONObject createJSON() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("connIndex", connIndex);
        JSONArray placeJsonArray = new JSONArray();
        for (String item : place) {
            placeJsonArray.put(item);
        }
        json.put("place", placeJsonArray);
        json.put("stand", stand);
        json.put("vehicle", vehicle);
        json.put("ticketSchemaEnabled", ticketSchemaEnabled);
        return json;
    }

    public int getConnIndex() {
        return connIndex;
    }

    public ImmutableList<String> getPlace() {
        return place;
    }

    public String getStand() {
        return stand;
    }

    public boolean getTicketSchemaEnabled() {
        return ticketSchemaEnabled;
    }

    public String getVehicle() {
        return vehicle;
    }

    @Override
    public void save(ParcelWriter writer, int flags) {
        // The order must match the reader. ticketSchemaEnabled is written last so a reader of
        // version 1 data can stop before it; new fields belong after it, behind their own version
        // check.
        writer.write(connIndex);
        writer.writeStrings(place);
        writer.write(stand);
        writer.write(vehicle);
        writer.write(ticketSchemaEnabled);
    }

    @Override
    public String toString() {
        // stand and vehicle are quoted, while place is printed with the list's own toString.
        return "EswsBasketTicketsTrainsInfo{connIndex=" + connIndex + ", place=" + place + ", stand='" + stand
                + "', vehicle='" + vehicle + "', ticketSchemaEnabled=" + ticketSchemaEnabled + "}";
    }

    public EswsBasket$EswsBasketTicketsTrainsInfo(ParcelReader reader) {
        this.connIndex = reader.readInt();
        this.place = reader.readStrings();
        this.stand = reader.readString();
        this.vehicle = reader.readString();
        // older versions did not store ticketSchemaEnabled
        if (reader.getClassVersion(EswsBasket$EswsBasketTicketsTrainsInfo.class.getName()) <= LEGACY_VERSION_1) {
            this.ticketSchemaEnabled = false;
            return;
        }
        this.ticketSchemaEnabled = reader.readBoolean();
    }

}
