package cz.welnorex.jizdnirady.crws;

import android.text.TextUtils;

import cz.welnorex.jizdnirady.lib.base.ApiBase$ApiParcelable;
import dates.DateConstants;
import json.JsonHelper;
import parcel.ParcelCreator;
import parcel.ParcelReader;
import parcel.ParcelWriter;

import java.util.Arrays;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parsed departure table: the header fields, the trains whose record has "info", and the distinct
 * legends of those trains.
 */
public class CrwsDepartures$CrwsDepartureTableInfo extends ApiBase$ApiParcelable {

    public static final ParcelCreator CREATOR = new CrwsCreators(25);
    private final String combId;
    private final int result;
    private final int flags;
    private final tb.c ref;
    private final CrwsPlaces$CrwsObjectsInfo fromObjects;
    private final t5.i_2 records;
    private final int countAdded;
    private final t5.i_2 legends;

    public CrwsDepartures$CrwsDepartureTableInfo(JSONObject json) throws JSONException {
        this.combId = JsonHelper.optString("combId", json);
        this.result = json.optInt("result");
        this.flags = json.optInt("flags");
        // A missing or empty "ref" becomes DateConstants.EMPTY and is not parsed.
        String refText = JsonHelper.optString("ref", json);
        if (TextUtils.isEmpty(refText)) {
            this.ref = DateConstants.EMPTY;
        } else {
            this.ref = CrwsDateFormatter.dateTimeParser.a(refText);
        }
        this.fromObjects = new CrwsPlaces$CrwsObjectsInfo(JsonHelper.getObject("fromObjects", json));
        // The list is built by hand. elements starts with 4 slots and is copied to a bigger array
        // only when the next train would not fit. Slots at or past size are not part of records.
        r0.i_2.e(4, "initialCapacity");
        Object[] elements = new Object[4];
        JSONArray array = JsonHelper.getArray("records", json);
        int size = 0;
        for (int i = 0; i < array.length(); i++) {
            // records without train info are skipped
            if (!array.getJSONObject(i).isNull("info")) {
                CrwsDepartures$CrwsDepartureTrain train = new CrwsDepartures$CrwsDepartureTrain(array.getJSONObject(i));
                int newSize = size + 1;
                if (elements.length < newSize) {
                    elements = Arrays.copyOf(elements, t5.b.c(elements.length, newSize));
                }
                elements[size] = train;
                size = newSize;
            }
        }
        // Only the first size slots are used, so skipped records leave no gaps.
        this.records = t5.i_2.h(size, elements);
        this.countAdded = json.optInt("countAdded");
        // A set, so a legend shared by several trains (as judged by the legend's equals and
        // hashCode) is kept once before sorting.
        HashSet<CrwsTrains$CrwsLegend> legendSet = new HashSet<>();
        t5.e iterator = this.records.listIterator(0);
        while (iterator.hasNext()) {
            ((CrwsDepartures$CrwsDepartureTrain) iterator.next()).getInfo().addLegends(legendSet);
        }
        this.legends = CrwsTrains$CrwsLegend.sortAndCreateList(legendSet);
    }

    public CrwsDepartures$CrwsDepartureTableInfo(ParcelReader reader) {
        this.combId = reader.readString();
        this.result = reader.readInt();
        this.flags = reader.readInt();
        this.ref = reader.readDateTime();
        this.fromObjects = (CrwsPlaces$CrwsObjectsInfo) reader.readObject(CrwsPlaces$CrwsObjectsInfo.CREATOR);
        this.records = reader.readImmutableList(CrwsDepartures$CrwsDepartureTrain.CREATOR);
        this.countAdded = reader.readInt();
        this.legends = reader.readImmutableList(CrwsTrains$CrwsLegend.CREATOR);
    }

    public String getCombId() {
        return this.combId;
    }

    public int getCountAdded() {
        return this.countAdded;
    }

    public int getFlags() {
        return this.flags;
    }

    public CrwsPlaces$CrwsObjectsInfo getFromObjects() {
        return this.fromObjects;
    }

    public t5.i_2 getLegends() {
        return this.legends;
    }

    public t5.i_2 getRecords() {
        return this.records;
    }

    public tb.c getRef() {
        return this.ref;
    }

    public int getResult() {
        return this.result;
    }

    @Override
    public void save(ParcelWriter writer, int parcelFlags) {
        writer.write(this.combId);
        writer.write(this.result);
        writer.write(this.flags);
        writer.write(this.ref);
        writer.write(this.fromObjects, parcelFlags);
        writer.write(this.records, parcelFlags);
        writer.write(this.countAdded);
        writer.write(this.legends, parcelFlags);
    }
}
