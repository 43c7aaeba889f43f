/*
 * Groups a list of CrwsGlobalListItemInfo masks, one CrwsTimetableObjectInfo and an integer
 * status. These are read from the JSON keys "masks", "timetableObject" and "status" or from a
 * parcel. Parcel reading and save handle the three values in the same order, using the element
 * classes' CREATOR factories.
 */
package cz.welnorex.jizdnirady.crws;

import cz.welnorex.jizdnirady.lib.base.ApiBase$ApiParcelable;

import checks.Checks;

import collect.ArrayCapacity;
import collect.ImmutableList;

import java.util.Arrays;

import jsonutil.JsonHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import parcel.ParcelCreator;
import parcel.ParcelReader;
import parcel.ParcelWriter;

public class CrwsPlaces$CrwsObjectsInfo extends ApiBase$ApiParcelable {
    public static final ParcelCreator CREATOR;
    private final ImmutableList masks;
    private final int status;
    private final CrwsPlaces$CrwsTimetableObjectInfo timetableObject;

    static {
        CREATOR = new IndexedCreator(10);
    }

    /**
     * Collects masks into an array that starts at capacity 4 and grows through
     * ArrayCapacity.expandedCapacity once a fifth or later element does not fit. Only the first
     * count slots are wrapped, so unused slots never appear in the list. A missing status reads as
     * 0 through optInt.
     */
    public CrwsPlaces$CrwsObjectsInfo(JSONObject json) throws JSONException {
        Checks.checkNonnegative(4, "initialCapacity");
        Object[] elements = new Object[4];
        JSONArray masksJs = JsonHelper.getJSONArray("masks", json);
        int count = 0;
        for (int i = 0; i < masksJs.length(); i++) {
            CrwsPlaces$CrwsGlobalListItemInfo mask = new CrwsPlaces$CrwsGlobalListItemInfo(masksJs.getJSONObject(i));
            int newCount = count + 1;
            // Grow the backing array when it is full.
            if (elements.length < newCount) {
                elements = Arrays.copyOf(elements, ArrayCapacity.expandedCapacity(elements.length, newCount));
            }
            elements[count] = mask;
            count = newCount;
        }
        this.masks = ImmutableList.asImmutableList(count, elements);
        this.timetableObject = new CrwsPlaces$CrwsTimetableObjectInfo(JsonHelper.getJSONObject("timetableObject", json));
        this.status = json.optInt("status");
    }

    /**
     * Reads in the order save writes: masks, timetable object, status.
     */
    public CrwsPlaces$CrwsObjectsInfo(ParcelReader parcel) {
        this.masks = parcel.readImmutableList(CrwsPlaces$CrwsGlobalListItemInfo.CREATOR);
        this.timetableObject = (CrwsPlaces$CrwsTimetableObjectInfo) parcel.readObject(CrwsPlaces$CrwsTimetableObjectInfo.CREATOR);
        this.status = parcel.readInt();
    }

    @Override
    public void save(ParcelWriter parcel, int flags) {
        parcel.write(this.masks, flags);
        parcel.write(this.timetableObject, flags);
        parcel.write(this.status);
    }

    public ImmutableList getMasks() {
        return this.masks;
    }

    public CrwsPlaces$CrwsTimetableObjectInfo getTimetableObject() {
        return this.timetableObject;
    }

    public int getStatus() {
        return this.status;
    }
}
