/*
 * Holds the agency filter of a journey search: a checked flag plus a list of agency names, with
 * value equality over both. It is built from direct values, from a JSON object or from a parcel,
 * and written out through save. FjParamsDb$FjParam.fromSearchItemInfo fills checked from the
 * owner-mask include/exclude setting and names from the comma-separated owner-mask names.
 * FjParamsDb$FjParam.createJSON writes the same "checked" and "names" keys this JSON constructor
 * reads.
 */
package cz.welnorex.jizdnirady.db;

import creators.ParcelableCreator;

import cz.welnorex.jizdnirady.lib.base.ApiBase$ApiParcelable;

import java.util.Arrays;

import json.JsonHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import parcel.ParcelCreator;
import parcel.ParcelReader;
import parcel.ParcelWriter;

import t5.b;
import t5.i_2;

/**
 * Seznam dopravcu
 */
public class FjParamsDb$Agencies extends ApiBase$ApiParcelable {
    public static final ParcelCreator CREATOR = new ParcelableCreator(11);
    public final boolean checked;
    public final i_2 names;

    public FjParamsDb$Agencies(i_2 names, boolean checked) {
        this.checked = checked;
        this.names = names;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        i_2 otherNames = ((FjParamsDb$Agencies) o).names;
        if (this.checked != ((FjParamsDb$Agencies) o).checked) {
            return false;
        }
        i_2 ownNames = this.names;
        return ownNames != null ? ownNames.equals(otherNames) : otherNames == null;
    }

    @Override
    public final int hashCode() {
        int result = (this.checked ? 1 : 0) * 31;
        i_2 ownNames = this.names;
        return result + (ownNames != null ? ownNames.hashCode() : 0);
    }

    @Override
    public final void save(ParcelWriter parcelWriter, int flags) {
        // The write order, checked then names, must match the reads in the parcel constructor
        // below.
        parcelWriter.write(this.checked);
        parcelWriter.writeStrings(this.names);
    }

    public FjParamsDb$Agencies(JSONObject obj) throws JSONException {
        // A missing "checked" key yields false.
        this.checked = obj.optBoolean("checked");
        r0.Checks.checkNonnegative(4, "initialCapacity");
        // Names go into a growing Object array that starts at capacity 4; when the next name would
        // not fit, the array is copied to the size b.c returns, and only the filled count is
        // passed to i_2.h, so unused slots never reach the list.
        Object[] items = new Object[4];
        JSONArray namesJson = JsonHelper.optJSONArray("names", obj);
        int count = 0;
        for (int i = 0; i < namesJson.length(); i++) {
            String name = namesJson.getString(i);
            int newCount = count + 1;
            if (items.length < newCount) {
                items = Arrays.copyOf(items, b.c(items.length, newCount));
            }
            items[count] = name;
            count = newCount;
        }
        this.names = i_2.h(count, items);
    }

    public FjParamsDb$Agencies(ParcelReader parcelReader) {
        this.checked = parcelReader.readBoolean();
        this.names = parcelReader.readStrings();
    }
}
