package cz.welnorex.jizdnirady.crws;

import cz.welnorex.jizdnirady.cpp.ParcelableCreator;
import cz.welnorex.jizdnirady.lib.task.TaskErrors$ITaskError;
import json.JsonHelper;
import parcel.ParcelCreator;
import parcel.ParcelReader;
import parcel.ParcelWriter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adds the first non-zero station key from the response. 0 means an error result or no station
 * with a key.
 */
public class CrwsAutocomplete$CrwsResolveStationKeyResult extends CrwsAutocomplete$CrwsSearchTimetableObjectResult {
    public static final ParcelCreator CREATOR = new ParcelableCreator(13);
    private final long stationKey;

    public long getStationKey() {
        return this.stationKey;
    }

    @Override
    public void save(ParcelWriter parcelWriter, int i) {
        // The key is written unconditionally, after the superclass state, and is read back in the
        // same order.
        super.save(parcelWriter, i);
        parcelWriter.write(this.stationKey);
    }

    public CrwsAutocomplete$CrwsResolveStationKeyResult(CrwsAutocomplete$CrwsResolveStationKeyParam param, TaskErrors$ITaskError error) {
        super(param, error, null);
        this.stationKey = 0L;
    }

    public CrwsAutocomplete$CrwsResolveStationKeyResult(CrwsAutocomplete$CrwsResolveStationKeyParam param, JSONObject json) throws JSONException {
        super(param, json);
        long key = 0;
        if (isValidResult()) {
            // Take the first non-zero station key found in the results
            JSONArray data = JsonHelper.getArray("data", json);
            // The outer loop stops once a key is found, because the inner break leaves only the
            // inner loop. optLong yields 0 for a missing "key", so such entries are skipped.
            // Example: stations [0,0] then [0,42] gives 42.
            for (int i = 0; i < data.length() && key == 0; i++) {
                JSONArray stations = JsonHelper.getArray("stations", data.getJSONObject(i));
                for (int i2 = 0; i2 < stations.length(); i2++) {
                    key = stations.getJSONObject(i2).optLong("key");
                    if (key != 0) {
                        break;
                    }
                }
            }
        }
        this.stationKey = key;
    }

    public CrwsAutocomplete$CrwsResolveStationKeyResult(ParcelReader parcelReader) {
        super(parcelReader);
        this.stationKey = parcelReader.readLong();
    }
}
