/*
 * Holds the outcome of a connection search: combination id, result code, handle, the from, to and
 * via place object lists, and connection list info. It can be built from JSON, from a parcel, or
 * from another instance with a new connInfo. In the JSON path the three place lists are parsed the
 * same way, and connInfo comes from a nested object. Copies made by cloneWtListInfo or the
 * two-argument constructor reuse the same list objects and swap only connInfo. save and the
 * ParcelReader constructor share one field order.
 */
package cz.welnorex.jizdnirady.crws;

import cz.welnorex.jizdnirady.lib.base.ApiBase$ApiParcelable;

import java.util.Arrays;

import json.JsonHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import parcel.ParcelCreator;
import parcel.ParcelReader;
import parcel.ParcelWriter;

public class CrwsConnections$CrwsSearchConnectionInfo extends ApiBase$ApiParcelable {
    public static final ParcelCreator CREATOR = new CrwsParcelCreator(16);
    private final String combId;
    private final CrwsConnections$CrwsConnectionListInfo connInfo;
    private final int handle;
    private final t5.i_2 fromObjects;
    private final int result;
    private final t5.i_2 toObjects;
    private final t5.i_2 viaObjects;

    public CrwsConnections$CrwsSearchConnectionInfo(String combId, int result, int handle, t5.i_2 fromObjects, t5.i_2 toObjects, t5.i_2 viaObjects, CrwsConnections$CrwsConnectionListInfo connInfo) {
        this.combId = combId;
        this.result = result;
        this.handle = handle;
        this.fromObjects = fromObjects;
        this.toObjects = toObjects;
        this.viaObjects = viaObjects;
        this.connInfo = connInfo;
    }

    /**
     * Gives the same result as the two-argument constructor: every field except connInfo is taken
     * from this object.
     */
    public CrwsConnections$CrwsSearchConnectionInfo cloneWtListInfo(CrwsConnections$CrwsConnectionListInfo info) {
        return new CrwsConnections$CrwsSearchConnectionInfo(this.combId, this.result, this.handle, this.fromObjects, this.toObjects, this.viaObjects, info);
    }

    public CrwsConnections$CrwsConnectionListInfo getConnInfo() {
        return this.connInfo;
    }

    public t5.i_2 getFromObjects() {
        return this.fromObjects;
    }

    public int getHandle() {
        return this.handle;
    }

    public int getResult() {
        return this.result;
    }

    public t5.i_2 getToObjects() {
        return this.toObjects;
    }

    public t5.i_2 getViaObjects() {
        return this.viaObjects;
    }

    @Override
    public void save(ParcelWriter parcelWriter, int i) {
        // Field order combId, result, handle, from, to, via, connInfo must match the ParcelReader
        // constructor.
        parcelWriter.write(this.combId);
        parcelWriter.write(this.result);
        parcelWriter.write(this.handle);
        parcelWriter.write(this.fromObjects, i);
        parcelWriter.write(this.toObjects, i);
        parcelWriter.write(this.viaObjects, i);
        parcelWriter.write(this.connInfo, i);
    }

    public CrwsConnections$CrwsSearchConnectionInfo(JSONObject json) throws JSONException {
        this.combId = JsonHelper.getString("combId", json);
        // optInt yields 0 when result or handle is missing or not numeric.
        this.result = json.optInt("result");
        this.handle = json.optInt("handle");
        // Each object list is collected into a growable array, then wrapped as an immutable list
        r0.Checks.checkNonnegative(4, "initialCapacity");
        Object[] fromItems = new Object[4];
        JSONArray array = JsonHelper.getArray("fromObjects", json);
        int fromCount = 0;
        for (int i = 0; i < array.length(); i++) {
            // Each element must be a JSON object; getJSONObject throws JSONException otherwise,
            // and the whole constructor fails.
            CrwsPlaces$CrwsObjectsInfo info = new CrwsPlaces$CrwsObjectsInfo(array.getJSONObject(i));
            int newCount = fromCount + 1;
            // The array grows only when full, so with capacity 4 a fifth from object forces a copy
            // into a larger array.
            if (fromItems.length < newCount) {
                fromItems = Arrays.copyOf(fromItems, t5.b.c(fromItems.length, newCount));
            }
            fromItems[fromCount] = info;
            fromCount = newCount;
        }
        this.fromObjects = t5.i_2.h(fromCount, fromItems);
        r0.Checks.checkNonnegative(4, "initialCapacity");
        // Collects toObjects with the same steps, into its own array and counter.
        Object[] toItems = new Object[4];
        JSONArray array2 = JsonHelper.getArray("toObjects", json);
        int toCount = 0;
        for (int i2 = 0; i2 < array2.length(); i2++) {
            CrwsPlaces$CrwsObjectsInfo info = new CrwsPlaces$CrwsObjectsInfo(array2.getJSONObject(i2));
            int newCount = toCount + 1;
            if (toItems.length < newCount) {
                toItems = Arrays.copyOf(toItems, t5.b.c(toItems.length, newCount));
            }
            toItems[toCount] = info;
            toCount = newCount;
        }
        this.toObjects = t5.i_2.h(toCount, toItems);
        r0.Checks.checkNonnegative(4, "initialCapacity");
        // Collects viaObjects with the same steps.
        Object[] viaItems = new Object[4];
        JSONArray array3 = JsonHelper.getArray("viaObjects", json);
        int viaCount = 0;
        for (int i3 = 0; i3 < array3.length(); i3++) {
            CrwsPlaces$CrwsObjectsInfo info = new CrwsPlaces$CrwsObjectsInfo(array3.getJSONObject(i3));
            int newCount = viaCount + 1;
            if (viaItems.length < newCount) {
                viaItems = Arrays.copyOf(viaItems, t5.b.c(viaItems.length, newCount));
            }
            viaItems[viaCount] = info;
            viaCount = newCount;
        }
        this.viaObjects = t5.i_2.h(viaCount, viaItems);
        // connInfo is parsed last, from the nested connInfo object, after all three place lists.
        this.connInfo = new CrwsConnections$CrwsConnectionListInfo(JsonHelper.getObject("connInfo", json));
    }

    /**
     * Copies every field of info except connInfo; the three lists are shared by reference, not
     * copied.
     */
    public CrwsConnections$CrwsSearchConnectionInfo(CrwsConnections$CrwsSearchConnectionInfo info, CrwsConnections$CrwsConnectionListInfo connInfo) {
        this.combId = info.combId;
        this.result = info.getResult();
        this.handle = info.getHandle();
        this.fromObjects = info.getFromObjects();
        this.toObjects = info.getToObjects();
        this.viaObjects = info.getViaObjects();
        this.connInfo = connInfo;
    }

    public CrwsConnections$CrwsSearchConnectionInfo(ParcelReader parcelReader) {
        this.combId = parcelReader.readString();
        this.result = parcelReader.readInt();
        this.handle = parcelReader.readInt();
        this.fromObjects = parcelReader.readImmutableList(CrwsPlaces$CrwsObjectsInfo.CREATOR);
        this.toObjects = parcelReader.readImmutableList(CrwsPlaces$CrwsObjectsInfo.CREATOR);
        this.viaObjects = parcelReader.readImmutableList(CrwsPlaces$CrwsObjectsInfo.CREATOR);
        this.connInfo = (CrwsConnections$CrwsConnectionListInfo) parcelReader.readObject(CrwsConnections$CrwsConnectionListInfo.CREATOR);
    }
}
