package cz.welnorex.jizdnirady.crws;

import cz.welnorex.jizdnirady.cpp.ParcelableCreator;
import cz.welnorex.jizdnirady.lib.task.TaskContext;
import cz.welnorex.jizdnirady.lib.task.TaskErrors$ITaskError;
import parcel.ParcelCreator;
import parcel.ParcelReader;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Station-key lookup built on the timetable-object search. It always passes listId 0, fixed search
 * flags and MAX_COUNT_DEFAULT.
 */
public class CrwsAutocomplete$CrwsResolveStationKeyParam extends CrwsAutocomplete$CrwsSearchTimetableObjectParam {
    public static final ParcelCreator CREATOR = new ParcelableCreator(12);

    public CrwsAutocomplete$CrwsResolveStationKeyParam(String combId, String mask) {
        super(combId, 0, mask, 508, 256471, MAX_COUNT_DEFAULT);
    }

    /**
     * Always appends "0" as the list segment. The superclass would drop that segment because
     * listId is 0.
     */
    @Override
    public void addPathSegments(CrwsContext crwsContext, TaskContext taskContext, List<String> list) {
        list.add(getCombId());
        list.add("timetableObjects");
        list.add(String.valueOf(0));
    }

    /**
     * Adds no fields, so the parcel form is exactly the superclass's.
     */
    public CrwsAutocomplete$CrwsResolveStationKeyParam(ParcelReader parcelReader) {
        super(parcelReader);
    }

    @Override
    public CrwsAutocomplete$CrwsResolveStationKeyResult createErrorResult(CrwsContext crwsContext, TaskContext taskContext, TaskErrors$ITaskError error) {
        return new CrwsAutocomplete$CrwsResolveStationKeyResult(this, error);
    }

    @Override
    public CrwsAutocomplete$CrwsResolveStationKeyResult createResult(CrwsContext crwsContext, TaskContext taskContext, JSONObject json) throws JSONException {
        return new CrwsAutocomplete$CrwsResolveStationKeyResult(this, json);
    }
}
