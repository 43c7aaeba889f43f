/*
 * Holds price data for a connection: reduction, status, price text and a list of per-section
 * prices. It can be built from JSON, turned back into JSON with the same keys, or written to and
 * read from a parcel. In the parcel the field order reduction, status, price, sections must match
 * on both sides.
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

public class CrwsConnections$CrwsPriceInfo extends ApiBase$ApiParcelable {
    public static final ParcelCreator CREATOR = new CrwsParcelCreator(14);
    private final String price;
    private final int reduction;
    private final t5.i_2 sections;
    private final int status;

    public CrwsConnections$CrwsPriceInfo(JSONObject json) throws JSONException {
        // optInt yields 0 when reduction or status is missing or not numeric.
        this.reduction = json.optInt("reduction");
        this.status = json.optInt("status");
        this.price = JsonHelper.getString("price", json);
        // Collect the sections into a growable array, then wrap it as an immutable list
        r0.Checks.checkNonnegative(4, "initialCapacity");
        Object[] items = new Object[4];
        JSONArray array = JsonHelper.getArray("sections", json);
        int count = 0;
        for (int i = 0; i < array.length(); i++) {
            // Each array element must be a JSON object; getJSONObject throws JSONException
            // otherwise, and parsing stops.
            CrwsConnections$CrwsSectionPriceInfo info = new CrwsConnections$CrwsSectionPriceInfo(array.getJSONObject(i));
            int newCount = count + 1;
            // The array grows only when full: with the starting capacity of 4, the fifth section
            // forces a copy into a larger array.
            if (items.length < newCount) {
                items = Arrays.copyOf(items, t5.b.c(items.length, newCount));
            }
            items[count] = info;
            count = newCount;
        }
        this.sections = t5.i_2.h(count, items);
    }

    public JSONObject createJSON() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("reduction", this.reduction);
        json.put("status", this.status);
        json.put("price", this.price);
        JSONArray jsonArray = new JSONArray();
        // Sections are written in list order, so a JSON round trip through this method and the
        // JSON constructor keeps their order.
        t5.e it = this.sections.listIterator(0);
        while (it.hasNext()) {
            jsonArray.put(((CrwsConnections$CrwsSectionPriceInfo) it.next()).createJSON());
        }
        json.put("sections", jsonArray);
        return json;
    }

    public String getPrice() {
        return this.price;
    }

    public int getReduction() {
        return this.reduction;
    }

    public t5.i_2 getSections() {
        return this.sections;
    }

    public int getStatus() {
        return this.status;
    }

    @Override
    public void save(ParcelWriter parcelWriter, int i) {
        // This order must match the ParcelReader constructor, which reads reduction, status, price
        // and then sections.
        parcelWriter.write(this.reduction);
        parcelWriter.write(this.status);
        parcelWriter.write(this.price);
        parcelWriter.write(this.sections, i);
    }

    public CrwsConnections$CrwsPriceInfo(ParcelReader parcelReader) {
        this.reduction = parcelReader.readInt();
        this.status = parcelReader.readInt();
        this.price = parcelReader.readString();
        this.sections = parcelReader.readImmutableList(CrwsConnections$CrwsSectionPriceInfo.CREATOR);
    }
}
