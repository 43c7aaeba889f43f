package cz.welnorex.jizdnirady.esws;

import android.content.Context;

import androidx.annotation.Keep;

import apidata.ApiDataReader;
import apidata.ApiDataWriter;
import apidata.ApiParcelCreator;

import cz.welnorex.jizdnirady.crws.CrwsUtils;
import cz.welnorex.jizdnirady.lib.base.ApiBase$ApiParcelable;
import cz.welnorex.jizdnirady.lib.task.TaskContext;

import app.util.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

import time.DateTime;

/**
 * Arrival/departure search input: a start point, a search time and the arrival/departure flag. It
 * round-trips through both the parcel reader/writer and JSON.
 */
@Keep
public class EswsPrefs$EswsPrefsUserInputArrDepInfo extends ApiBase$ApiParcelable {

    /**
     * Rebuilds instances through the reader constructor, so that constructor's read order must
     * match save.
     */
    public static final ApiParcelCreator CREATOR = new ApiParcelCreator() {
        @Override
        public EswsPrefs$EswsPrefsUserInputArrDepInfo readFrom(ApiDataReader reader) {
            return new EswsPrefs$EswsPrefsUserInputArrDepInfo(reader);
        }

        @Override
        public EswsPrefs$EswsPrefsUserInputArrDepInfo[] newArray(int size) {
            return new EswsPrefs$EswsPrefsUserInputArrDepInfo[size];
        }
    };

    private final EswsPrefs$EswsPrefsObjectItemInfo from;
    private final DateTime searchDate;
    private final boolean isArr;

    // onlyDirect and advancedForm are accepted but not stored
    public EswsPrefs$EswsPrefsUserInputArrDepInfo(EswsPrefs$EswsPrefsObjectItemInfo from, DateTime searchDate, boolean isArr, boolean onlyDirect, EswsPrefs$EswsPrefsAdvancedFormArrDepInfo advancedForm) {
        this.from = from;
        this.searchDate = searchDate;
        this.isArr = isArr;
    }

    public EswsPrefs$EswsPrefsObjectItemInfo getFrom() {
        return from;
    }

    public DateTime getSearchDate() {
        return searchDate;
    }

    public boolean isArr() {
        return isArr;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        EswsPrefs$EswsPrefsUserInputArrDepInfo arg = (EswsPrefs$EswsPrefsUserInputArrDepInfo) o;

        // All three stored fields take part, and a null field equals only a null field.
        return isArr == arg.isArr && !(from != null ? !from.equals(arg.from) : arg.from != null) && !(searchDate != null ? !searchDate.equals(arg.searchDate) : arg.searchDate != null);

    }

    @Override
    public int hashCode() {
        // Hashes the same three fields that equals compares, so equal objects hash equally.
        int result = from != null ? from.hashCode() : 0;
        result = 31 * result + (searchDate != null ? searchDate.hashCode() : 0);
        result = 31 * result + (isArr ? 1 : 0);
        return result;
    }

    /**
     * Reads in the exact order save writes: from, searchDate, isArr. Changing one side requires
     * changing the other.
     */
    public EswsPrefs$EswsPrefsUserInputArrDepInfo(ApiDataReader reader) {
        from = (EswsPrefs$EswsPrefsObjectItemInfo) reader.readObject(EswsPrefs$EswsPrefsObjectItemInfo.CREATOR);
        searchDate = reader.readDateTime();
        isArr = reader.readBoolean();
    }

    @Override
    public void save(ApiDataWriter writer, int flags) {
        writer.write(from, flags);
        writer.write(searchDate);
        writer.write(isArr);
    }

    public EswsPrefs$EswsPrefsUserInputArrDepInfo(JSONObject json, Context context) {
        from = new EswsPrefs$EswsPrefsObjectItemInfo(JsonUtils.optJsonObject(json, "from"), context);
        String searchDateStr = JsonUtils.optStringOrEmpty(json, "searchDate");
        // A missing or empty "searchDate" falls back to the current time, so JSON without a date
        // means a search from now.
        searchDate = !searchDateStr.equals("") ? CrwsUtils.parseDateTimeLenient(searchDateStr) : new DateTime(System.currentTimeMillis());
        // An absent "isArr" reads as false.
        isArr = json.optBoolean("isArr");
    }

    public JSONObject createJSON(TaskContext taskContext) throws JSONException {
        JSONObject json = new JSONObject();
        // from must not be null here, or building the JSON fails.
        json.put("from", from.createJSON(taskContext));
        json.put("searchDate", CrwsUtils.formatDateTime(searchDate));
        json.put("isArr", isArr);
        return json;
    }
}
