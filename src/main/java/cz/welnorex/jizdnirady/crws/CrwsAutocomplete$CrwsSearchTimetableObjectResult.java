package cz.welnorex.jizdnirady.crws;

import cz.welnorex.jizdnirady.cpp.ParcelableCreator;
import cz.welnorex.jizdnirady.lib.task.TaskErrors$ITaskError;
import check.Checks;
import collection.ArrayCapacity;
import collection.ImmutableItemList;
import parcel.ParcelCreator;
import parcel.ParcelReader;
import parcel.ParcelWriter;
import json.JsonHelper;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Result holding the parsed timetable objects. items is null, not empty, when the result is
 * invalid.
 */
public class CrwsAutocomplete$CrwsSearchTimetableObjectResult extends CrwsBase$CrwsResult<CrwsAutocomplete$CrwsSearchTimetableObjectParam> {
    public static final ParcelCreator CREATOR = new ParcelableCreator(17);
    private final ImmutableItemList<CrwsPlaces$CrwsTimetableObjectInfo> items;

    public ImmutableItemList<CrwsPlaces$CrwsTimetableObjectInfo> getItems() {
        return this.items;
    }

    @Override
    public void save(ParcelWriter parcelWriter, int i) {
        super.save(parcelWriter, i);
        if (isValidResult()) {
            parcelWriter.write(this.items, i);
        }
    }

    public CrwsAutocomplete$CrwsSearchTimetableObjectResult(CrwsAutocomplete$CrwsSearchTimetableObjectParam param, TaskErrors$ITaskError error, ImmutableItemList<CrwsPlaces$CrwsTimetableObjectInfo> items) {
        super(param, error);
        this.items = items;
    }

    public CrwsAutocomplete$CrwsSearchTimetableObjectResult(CrwsAutocomplete$CrwsSearchTimetableObjectParam param, JSONObject json) throws JSONException {
        super(param, CrwsBase$CrwsError.create(json));
        if (isValidResult()) {
            // Collect parsed items into a growing array, then wrap it as an immutable list
            Checks.checkNonNegative(4, "initialCapacity");
            Object[] elements = new Object[4];
            JSONArray data = JsonHelper.getArray("data", json);
            int size = 0;
            for (int i = 0; i < data.length(); i++) {
                // A non-object entry makes getJSONObject throw JSONException, which fails the
                // whole result.
                CrwsPlaces$CrwsTimetableObjectInfo info = new CrwsPlaces$CrwsTimetableObjectInfo(data.getJSONObject(i));
                int newSize = size + 1;
                if (elements.length < newSize) {
                    elements = Arrays.copyOf(elements, ArrayCapacity.expandedCapacity(elements.length, newSize));
                }
                elements[size] = info;
                size = newSize;
            }
            // size is passed so the spare slots left by growth are not part of the list.
            this.items = ImmutableItemList.fromArray(size, elements);
            return;
        }
        // Callers must check for null here before reading items.
        this.items = null;
    }

    public CrwsAutocomplete$CrwsSearchTimetableObjectResult(ParcelReader parcelReader) {
        super(parcelReader);
        if (isValidResult()) {
            this.items = parcelReader.readImmutableList(CrwsPlaces$CrwsTimetableObjectInfo.CREATOR);
        } else {
            this.items = null;
        }
    }
}
