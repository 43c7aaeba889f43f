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
 * Connection search input: start and destination, search time, arrival and direct-only flags, and
 * the advanced form. It round-trips through the parcel reader/writer and JSON.
 */
@Keep
public class EswsPrefs$EswsPrefsUserInputConnInfo extends ApiBase$ApiParcelable {

    public static final ApiParcelCreator CREATOR = new ApiParcelCreator() {
        @Override
        public EswsPrefs$EswsPrefsUserInputConnInfo readFrom(ApiDataReader reader) {
            return new EswsPrefs$EswsPrefsUserInputConnInfo(reader);
        }

        @Override
        public EswsPrefs$EswsPrefsUserInputConnInfo[] newArray(int size) {
            return new EswsPrefs$EswsPrefsUserInputConnInfo[size];
        }
    };

    private final EswsPrefs$EswsPrefsObjectItemInfo from;
    private final EswsPrefs$EswsPrefsObjectItemInfo to;
    private final DateTime searchDate;
    private final boolean isArr;
    private final boolean onlyDirect;
    private final EswsPrefs$EswsPrefsAdvancedFormConnInfo advancedForm;

    public EswsPrefs$EswsPrefsUserInputConnInfo(EswsPrefs$EswsPrefsObjectItemInfo from, EswsPrefs$EswsPrefsObjectItemInfo to, DateTime searchDate, boolean isArr, boolean onlyDirect, EswsPrefs$EswsPrefsAdvancedFormConnInfo advancedForm) {
        this.from = from;
        this.to = to;
        this.searchDate = searchDate;
        this.isArr = isArr;
        this.onlyDirect = onlyDirect;
        this.advancedForm = advancedForm;
    }

    public EswsPrefs$EswsPrefsObjectItemInfo getFrom() {
        return from;
    }

    public EswsPrefs$EswsPrefsObjectItemInfo getTo() {
        return to;
    }

    public DateTime getSearchDate() {
        return searchDate;
    }

    public boolean isArr() {
        return isArr;
    }

    public boolean isOnlyDirect() {
        return onlyDirect;
    }

    public EswsPrefs$EswsPrefsAdvancedFormConnInfo getAdvancedForm() {
        return advancedForm;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        EswsPrefs$EswsPrefsUserInputConnInfo arg = (EswsPrefs$EswsPrefsUserInputConnInfo) o;

        // Equality covers the two flags, from, to and advancedForm. searchDate does not take part.
        return isArr == arg.isArr && onlyDirect == arg.onlyDirect && (from != null ? from.equals(arg.from) : arg.from == null) && (to != null ? to.equals(arg.to) : arg.to == null) && (advancedForm != null ? advancedForm.equals(arg.advancedForm) : arg.advancedForm == null);
    }

    @Override
    public int hashCode() {
        // Hashes exactly the fields equals compares, so two inputs that differ only in searchDate
        // get the same hash.
        int result = from != null ? from.hashCode() : 0;
        result = 31 * result + (to != null ? to.hashCode() : 0);
        result = 31 * result + (isArr ? 1 : 0);
        result = 31 * result + (onlyDirect ? 1 : 0);
        result = 31 * result + (advancedForm != null ? advancedForm.hashCode() : 0);
        return result;
    }

    /**
     * Reads in the order save writes. Any field added to one must be added to the other at the
     * same position.
     */
    public EswsPrefs$EswsPrefsUserInputConnInfo(ApiDataReader reader) {
        from = (EswsPrefs$EswsPrefsObjectItemInfo) reader.readObject(EswsPrefs$EswsPrefsObjectItemInfo.CREATOR);
        to = (EswsPrefs$EswsPrefsObjectItemInfo) reader.readObject(EswsPrefs$EswsPrefsObjectItemInfo.CREATOR);
        searchDate = reader.readDateTime();
        isArr = reader.readBoolean();
        onlyDirect = reader.readBoolean();
        advancedForm = (EswsPrefs$EswsPrefsAdvancedFormConnInfo) reader.readObject(EswsPrefs$EswsPrefsAdvancedFormConnInfo.CREATOR);
    }

    @Override
    public void save(ApiDataWriter writer, int flags) {
        writer.write(from, flags);
        writer.write(to, flags);
        writer.write(searchDate);
        writer.write(isArr);
        writer.write(onlyDirect);
        writer.write(advancedForm, flags);
    }

    /**
     * Unlike the reader constructor, this one always creates from, to and advancedForm objects,
     * whatever the JSON holds for those keys.
     */
    public EswsPrefs$EswsPrefsUserInputConnInfo(JSONObject json, Context context) throws JSONException {
        from = new EswsPrefs$EswsPrefsObjectItemInfo(JsonUtils.optJsonObject(json, "from"), context);
        to = new EswsPrefs$EswsPrefsObjectItemInfo(JsonUtils.optJsonObject(json, "to"), context);
        String searchDateStr = JsonUtils.optStringOrEmpty(json, "searchDate");
        // A missing or empty "searchDate" falls back to the current time.
        searchDate = !searchDateStr.equals("") ? CrwsUtils.parseDateTimeLenient(searchDateStr) : new DateTime(System.currentTimeMillis());
        isArr = json.optBoolean("isArr");
        onlyDirect = json.optBoolean("onlyDirect");
        advancedForm = new EswsPrefs$EswsPrefsAdvancedFormConnInfo(JsonUtils.optJsonObject(json, "advancedForm"), context);
    }

    public JSONObject createJSON(TaskContext taskContext) throws JSONException {
        JSONObject json = new JSONObject();
        // from and to must not be null here.
        json.put("from", from.createJSON(taskContext));
        json.put("to", to.createJSON(taskContext));
        json.put("searchDate", CrwsUtils.formatDateTime(searchDate));
        json.put("isArr", isArr);
        json.put("onlyDirect", onlyDirect);
        // The "advancedForm" key is written only when the form exists and serialises to at least
        // one key. An empty form leaves the key out entirely.
        if (advancedForm != null && advancedForm.createJSON(taskContext).length() > 0) {
            json.put("advancedForm", advancedForm.createJSON(taskContext));
        }
        return json;
    }
}
