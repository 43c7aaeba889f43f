/*
 * Holds one list item (a list id, an item number, a name and two coordinates) built from plain
 * values, a JSON object or a parcel, and written back to JSON or a parcel. The parcel constructor
 * and save must keep the same field order: int, int, string, double, double. NaN coordinates
 * survive a parcel but become 0.0 in JSON. hasValidCoords treats both NaN and the pair (0, 0) as
 * absent.
 */
package cz.welnorex.jizdnirady.crws;

import cz.welnorex.jizdnirady.lib.base.ApiBase$ApiParcelable;

import jsonutil.JsonHelper;

import org.json.JSONException;
import org.json.JSONObject;

import parcel.ParcelCreator;
import parcel.ParcelReader;
import parcel.ParcelWriter;

public class CrwsPlaces$CrwsGlobalListItemInfo extends ApiBase$ApiParcelable {
    /**
     * Parcel factory that CrwsObjectsInfo and CrwsTimetableObjectInfo hand to their readers to
     * rebuild items.
     */
    public static final ParcelCreator CREATOR;
    private final double coorX;
    private final double coorY;
    private final int item;
    private final int listId;
    private final String name;

    static {
        CREATOR = new IndexedCreator(8);
    }

    /**
     * Static form of the getter, used by other classes; a null argument throws
     * NullPointerException.
     */
    public static String nameOf(CrwsPlaces$CrwsGlobalListItemInfo info) {
        return info.name;
    }

    public static int listIdOf(CrwsPlaces$CrwsGlobalListItemInfo info) {
        return info.listId;
    }

    public CrwsPlaces$CrwsGlobalListItemInfo(int listId, int item, String name, double coorX, double coorY) {
        this.listId = listId;
        this.item = item;
        this.name = name;
        this.coorX = coorX;
        this.coorY = coorY;
    }

    /**
     * optInt yields 0 and optDouble yields NaN when a key is missing or unparsable, so an item
     * without coordinates reads as NaN and fails hasValidCoords.
     */
    public CrwsPlaces$CrwsGlobalListItemInfo(JSONObject json) {
        this.listId = json.optInt("listId");
        this.item = json.optInt("item");
        this.name = JsonHelper.getString("name", json);
        this.coorX = json.optDouble("coorX");
        this.coorY = json.optDouble("coorY");
    }

    public JSONObject createJSON() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("listId", this.listId);
        json.put("item", this.item);
        json.put("name", this.name);
        // JSONObject.put rejects NaN, so missing coordinates are written as 0.0; when read back,
        // (0, 0) still fails hasValidCoords.
        json.put("coorX", Double.isNaN(this.coorX) ? 0.0d : this.coorX);
        double coorY = 0.0d;
        if (!Double.isNaN(this.coorY)) {
            coorY = this.coorY;
        }
        json.put("coorY", coorY);
        return json;
    }

    /**
     * Both values must be numbers and at least one must be nonzero: (14.4, 0.0) passes, while
     * (0.0, 0.0) and (NaN, 50.1) fail.
     */
    public boolean hasValidCoords() {
        return !Double.isNaN(getCoorX()) && !Double.isNaN(getCoorY()) && (getCoorX() != 0.0d || getCoorY() != 0.0d);
    }

    public int getListId() {
        return this.listId;
    }

    public int getItem() {
        return this.item;
    }

    public String getName() {
        return this.name;
    }

    public double getCoorX() {
        return this.coorX;
    }

    public double getCoorY() {
        return this.coorY;
    }

    public CrwsPlaces$CrwsGlobalListItemInfo(ParcelReader parcel) {
        this.listId = parcel.readInt();
        this.item = parcel.readInt();
        this.name = parcel.readString();
        this.coorX = parcel.readDouble();
        this.coorY = parcel.readDouble();
    }

    @Override
    public void save(ParcelWriter parcel, int flags) {
        parcel.write(this.listId);
        parcel.write(this.item);
        parcel.write(this.name);
        parcel.write(this.coorX);
        parcel.write(this.coorY);
    }

    /**
     * Copies every field except the name.
     */
    public CrwsPlaces$CrwsGlobalListItemInfo cloneWtCurrentName(String name) {
        return new CrwsPlaces$CrwsGlobalListItemInfo(this.listId, this.item, name, this.coorX, this.coorY);
    }
}
