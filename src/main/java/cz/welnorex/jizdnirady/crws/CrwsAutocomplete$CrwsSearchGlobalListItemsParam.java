package cz.welnorex.jizdnirady.crws;

import cz.welnorex.jizdnirady.cpp.ParcelableCreator;
import cz.welnorex.jizdnirady.lib.task.TaskContext;
import cz.welnorex.jizdnirady.lib.task.TaskErrors$ITaskError;
import util.JourneyComparator;
import parcel.ParcelCreator;
import parcel.ParcelReader;
import parcel.ParcelWriter;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request that searches a global list by text mask. Equality, hashing and the parcel form use
 * combId, listId and mask.
 */
public class CrwsAutocomplete$CrwsSearchGlobalListItemsParam extends CrwsBase$CrwsParam {
    public static final ParcelCreator CREATOR = new ParcelableCreator(14);
    private final String combId;
    private final int listId;
    private final String mask;

    public CrwsAutocomplete$CrwsSearchGlobalListItemsParam(String combId, int listId, String mask) {
        this.combId = combId;
        this.listId = listId;
        this.mask = mask;
    }

    @Override
    public void addPathSegments(CrwsContext crwsContext, TaskContext taskContext, List<String> list) {
        list.add(this.combId);
        list.add("globalListItems");
        int i = this.listId;
        if (i != 0) {
            list.add(String.valueOf(i));
        }
    }

    @Override
    public void addQueryParams(CrwsContext crwsContext, TaskContext taskContext, Map<String, String> map) {
        // The mask is the only query parameter.
        map.put("mask", this.mask);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Uses instanceof, so a subclass instance can compare equal to this class when the three
        // fields match.
        if (!(obj instanceof CrwsAutocomplete$CrwsSearchGlobalListItemsParam)) {
            return false;
        }
        CrwsAutocomplete$CrwsSearchGlobalListItemsParam param = (CrwsAutocomplete$CrwsSearchGlobalListItemsParam) obj;
        if (JourneyComparator.areEqual(this.combId, param.combId) && this.listId == param.listId && JourneyComparator.areEqual(this.mask, param.mask)) {
            return true;
        }
        return false;
    }

    public String getCombId() {
        return this.combId;
    }

    public int getListId() {
        return this.listId;
    }

    public String getMask() {
        return this.mask;
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields that equals compares, keeping equal params in the same
        // bucket.
        return JourneyComparator.hashCodeOf(this.mask) + (com.albedor.threeds.sdk.infrastructure.b.a(17 * 29, 29, this.combId) + this.listId) * 29;
    }

    @Override
    public void save(ParcelWriter parcelWriter, int i) {
        parcelWriter.write(this.combId);
        parcelWriter.write(this.listId);
        parcelWriter.write(this.mask);
    }

    public CrwsAutocomplete$CrwsSearchGlobalListItemsParam(ParcelReader parcelReader) {
        this.combId = parcelReader.readString();
        this.listId = parcelReader.readInt();
        this.mask = parcelReader.readString();
    }

    @Override
    public CrwsAutocomplete$CrwsSearchGlobalListItemsResult createErrorResult(CrwsContext crwsContext, TaskContext taskContext, TaskErrors$ITaskError error) {
        return new CrwsAutocomplete$CrwsSearchGlobalListItemsResult(this, error, null);
    }

    @Override
    public CrwsAutocomplete$CrwsSearchGlobalListItemsResult createResult(CrwsContext crwsContext, TaskContext taskContext, JSONObject json) throws JSONException {
        return new CrwsAutocomplete$CrwsSearchGlobalListItemsResult(this, json);
    }
}
