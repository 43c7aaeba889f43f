package cz.welnorex.jizdnirady.crws;

import cz.welnorex.jizdnirady.cpp.ParcelableCreator;
import cz.welnorex.jizdnirady.lib.task.TaskContext;
import cz.welnorex.jizdnirady.lib.task.TaskErrors$ITaskError;
import parcel.ParcelCreator;
import parcel.ParcelReader;
import parcel.ParcelWriter;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request that searches timetable objects by text mask. A value of -1 in searchMode, ttInfoDetails
 * or maxCount leaves that query parameter out.
 */
public class CrwsAutocomplete$CrwsSearchTimetableObjectParam extends CrwsBase$CrwsParam {
    public static final ParcelCreator CREATOR = new ParcelableCreator(16);
    /**
     * Default result cap, used by the station-key lookup.
     */
    public static final int MAX_COUNT_DEFAULT = 10;
    private final String combId;
    private final int listId;
    private final int maxCount;
    private final String mask;
    private final int searchMode;
    private final int ttInfoDetails;

    public CrwsAutocomplete$CrwsSearchTimetableObjectParam(String combId, int listId, String mask, int searchMode, int ttInfoDetails, int maxCount) {
        this.combId = combId;
        this.listId = listId;
        this.mask = mask;
        this.searchMode = searchMode;
        this.ttInfoDetails = ttInfoDetails;
        this.maxCount = maxCount;
    }

    @Override
    public void addPathSegments(CrwsContext crwsContext, TaskContext taskContext, List<String> list) {
        list.add(this.combId);
        list.add("timetableObjects");
        int i = this.listId;
        if (i != 0) {
            list.add(String.valueOf(i));
        }
    }

    @Override
    public void addQueryParams(CrwsContext crwsContext, TaskContext taskContext, Map<String, String> map) {
        // The mask is always sent. The other parameters are optional.
        map.put("mask", this.mask);
        int i = this.searchMode;
        // -1 is the "not set" marker. 0 is a real value and is sent as "0".
        if (i != -1) {
            map.put("searchMode", String.valueOf(i));
        }
        int i2 = this.ttInfoDetails;
        if (i2 != -1) {
            map.put("ttInfoDetails", String.valueOf(i2));
        }
        int i10 = this.maxCount;
        if (i10 != -1) {
            map.put("maxCount", String.valueOf(i10));
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Compares exact classes, unlike the sibling params. A station-key param therefore never
        // equals a plain search param with the same fields, and equals stays symmetric.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        CrwsAutocomplete$CrwsSearchTimetableObjectParam param = (CrwsAutocomplete$CrwsSearchTimetableObjectParam) obj;
        if (this.listId != param.listId || this.searchMode != param.searchMode || this.ttInfoDetails != param.ttInfoDetails || this.maxCount != param.maxCount) {
            return false;
        }
        String combId = this.combId;
        // A null combId equals only another null combId. The mask follows the same rule below.
        if (combId != null ? !combId.equals(param.combId) : param.combId != null) {
            return false;
        }
        String mask = this.mask;
        String otherMask = param.mask;
        if (mask != null) {
            return mask.equals(otherMask);
        }
        return otherMask == null;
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

    public int getSearchMode() {
        return this.searchMode;
    }

    public int getTtInfoDetails() {
        return this.ttInfoDetails;
    }

    @Override
    public int hashCode() {
        String combId = this.combId;
        int i = 0;
        // Hashes with multiplier 31 over the six fields equals compares. Null strings contribute
        // 0.
        int hashCode = (((combId != null ? combId.hashCode() : 0) * 31) + this.listId) * 31;
        String mask = this.mask;
        if (mask != null) {
            i = mask.hashCode();
        }
        return ((((((hashCode + i) * 31) + this.searchMode) * 31) + this.ttInfoDetails) * 31) + this.maxCount;
    }

    @Override
    public void save(ParcelWriter parcelWriter, int i) {
        parcelWriter.write(this.combId);
        parcelWriter.write(this.listId);
        parcelWriter.write(this.mask);
        parcelWriter.write(this.searchMode);
        parcelWriter.write(this.ttInfoDetails);
        parcelWriter.write(this.maxCount);
    }

    public CrwsAutocomplete$CrwsSearchTimetableObjectParam(ParcelReader parcelReader) {
        this.combId = parcelReader.readString();
        this.listId = parcelReader.readInt();
        this.mask = parcelReader.readString();
        this.searchMode = parcelReader.readInt();
        this.ttInfoDetails = parcelReader.readInt();
        this.maxCount = parcelReader.readInt();
    }

    @Override
    public CrwsAutocomplete$CrwsSearchTimetableObjectResult createErrorResult(CrwsContext crwsContext, TaskContext taskContext, TaskErrors$ITaskError error) {
        return new CrwsAutocomplete$CrwsSearchTimetableObjectResult(this, error, null);
    }

    @Override
    public CrwsAutocomplete$CrwsSearchTimetableObjectResult createResult(CrwsContext crwsContext, TaskContext taskContext, JSONObject json) throws JSONException {
        return new CrwsAutocomplete$CrwsSearchTimetableObjectResult(this, json);
    }
}
