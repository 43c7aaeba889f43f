package cz.welnorex.jizdnirady.esws;

import androidx.annotation.Keep;

import apidata.ApiDataReader;
import apidata.ApiDataWriter;
import apidata.ApiParcelCreator;

import cz.welnorex.jizdnirady.lib.task.TaskContext;
import cz.welnorex.jizdnirady.lib.task.TaskErrors$ITaskError;
import cz.welnorex.jizdnirady.lib.task.TaskRequest;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parameters for uploading one search item for a customer as a POST body.
 */
@Keep
public class EswsPrefs$EswsPutPrefsSearchItemParam extends EswsBase$EswsParam {

    public static final ApiParcelCreator CREATOR = new ApiParcelCreator() {
        @Override
        public EswsPrefs$EswsPutPrefsSearchItemParam readFrom(ApiDataReader reader) {
            return new EswsPrefs$EswsPutPrefsSearchItemParam(reader);
        }

        @Override
        public EswsPrefs$EswsPutPrefsSearchItemParam[] newArray(int size) {
            return new EswsPrefs$EswsPutPrefsSearchItemParam[size];
        }
    };

    private final String customerId;
    private final EswsPrefs$EswsPrefsSearchItemInfo searchItemInfo;

    public EswsPrefs$EswsPutPrefsSearchItemParam(String customerId, EswsPrefs$EswsPrefsSearchItemInfo searchItemInfo) {
        this.customerId = customerId;
        this.searchItemInfo = searchItemInfo;
    }

    public String getCustomerId() {
        return customerId;
    }

    /**
     * Reads in the order save writes: customerId, then searchItemInfo.
     */
    public EswsPrefs$EswsPutPrefsSearchItemParam(ApiDataReader reader) {
        customerId = reader.readString();
        searchItemInfo = (EswsPrefs$EswsPrefsSearchItemInfo) reader.readObject(EswsPrefs$EswsPrefsSearchItemInfo.CREATOR);
    }

    @Override
    public void save(ApiDataWriter writer, int flags) {
        writer.write(customerId);
        writer.write(searchItemInfo, flags);
    }

    /**
     * The path ends in customer/{customerId}/prefs/putSearchItem.
     */
    @Override
    public void addPathSegments(final EswsTask eswsTask, final TaskRequest taskRequest, List<String> segments) {
        segments.add("00000000-0000-0000-0000-000000000000");
        segments.add("customer");
        segments.add(customerId);
        segments.add("prefs");
        segments.add("putSearchItem");
    }

    /**
     * No query parameters are added, because the search item travels in the POST body.
     */
    @Override
    public void addQueryParams(final EswsTask eswsTask, final TaskRequest taskRequest, Map<String, String> params) {
    }

    @Override
    public String getHttpMethod() {
        return "POST";
    }

    @Override
    public JSONObject getPostContent(final TaskContext taskContext, final TaskRequest taskRequest) throws JSONException {
        // The body is {"searchItem": {...}}, and searchItemInfo must not be null here.
        JSONObject json = new JSONObject();
        json.put("searchItem", searchItemInfo.createJSON(taskContext));
        return json;
    }

    @Override
    public EswsPrefs$EswsPutPrefsSearchItemResult createResult(final EswsTask eswsTask, final TaskRequest taskRequest, JSONObject json) {
        // The result keeps this param, so a caller can match a response to its request.
        return new EswsPrefs$EswsPutPrefsSearchItemResult(this, json);
    }

    @Override
    public EswsPrefs$EswsPutPrefsSearchItemResult createErrorResult(final EswsTask eswsTask, final TaskRequest taskRequest, TaskErrors$ITaskError error) {
        return new EswsPrefs$EswsPutPrefsSearchItemResult(this, error, -1);
    }
}
