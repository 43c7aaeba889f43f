package cz.welnorex.jizdnirady.esws;

import androidx.annotation.Keep;

import apidata.ApiDataWriter;
import apidata.ApiParcelCreator;
import apidata.ParcelReader;

import cz.welnorex.jizdnirady.lib.task.TaskContext;
import cz.welnorex.jizdnirady.lib.task.TaskErrors$ITaskError;
import cz.welnorex.jizdnirady.lib.task.TaskRequest;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adds a favorite by sending the whole search item in the request body instead of an id. It uses
 * the same path as the add-by-id request.
 */
@Keep
public class EswsPrefs$EswsAddPrefsFavoriteWithPutParam extends EswsBase$EswsParam {
    private final String customerId;
    private final EswsPrefs$EswsPrefsSearchItemInfo searchItemInfo;

    public EswsPrefs$EswsAddPrefsFavoriteWithPutParam(String customerId, EswsPrefs$EswsPrefsSearchItemInfo searchItemInfo) {
        this.customerId = customerId;
        this.searchItemInfo = searchItemInfo;
    }

    

    public static final ApiParcelCreator CREATOR = new ApiParcelCreator() {
        @Override
        public EswsPrefs$EswsAddPrefsFavoriteWithPutParam readFrom(ParcelReader in) {
            return new EswsPrefs$EswsAddPrefsFavoriteWithPutParam(in);
        }

        @Override
        public EswsPrefs$EswsAddPrefsFavoriteWithPutParam[] newArray(int i) {
            return new EswsPrefs$EswsAddPrefsFavoriteWithPutParam[i];
        }
    };

    public EswsPrefs$EswsAddPrefsFavoriteWithPutParam(ParcelReader in) {
        customerId = in.readString();
        // The search item is read as a nested object through its own creator. This matches
        // writer.write(searchItemInfo, flags) in save, and the order must match too.
        searchItemInfo = (EswsPrefs$EswsPrefsSearchItemInfo) in.readObject(EswsPrefs$EswsPrefsSearchItemInfo.CREATOR);
    }

    @Override
    public void save(ApiDataWriter writer, int flags) {
        writer.write(customerId);
        writer.write(searchItemInfo, flags);
    }

    @Override
    public EswsPrefs$EswsAddPrefsFavoriteWithPutResult createResult(EswsTask task, TaskRequest currentRequest, JSONObject success) {
        return new EswsPrefs$EswsAddPrefsFavoriteWithPutResult(this, success);
    }

    @Override
    public EswsPrefs$EswsAddPrefsFavoriteWithPutResult createErrorResult(EswsTask task, TaskRequest currentRequest, TaskErrors$ITaskError error) {
        // Error results carry guid -1, the same value a result gets when its success response is
        // not valid.
        return new EswsPrefs$EswsAddPrefsFavoriteWithPutResult(this, error, -1);
    }

    @Override
    public void addPathSegments(@SuppressWarnings("UnusedParameters") EswsTask task,
                                   @SuppressWarnings("UnusedParameters") TaskRequest currentRequest, List<String> segments) {
        segments.add("YOUR_ESWS_APP_ID");
        segments.add("customer");
        segments.add(customerId);
        segments.add("prefs");
        segments.add("addFavorite");
    }

    @Override
    public void addQueryParams(@SuppressWarnings("UnusedParameters") EswsTask task, @SuppressWarnings("UnusedParameters") TaskRequest taskRequest, Map<String, String> params) {

    }

    public String getCustomerId() {
        return customerId;
    }

    @Override
    public String getHttpMethod() {
        return "POST";
    }

    @Override
    public JSONObject getPostContent(TaskContext tc, @SuppressWarnings("UnusedParameters") TaskRequest currentRequest) throws JSONException {
        // The body has the shape {"searchItem": {...}}, built with the task context. A
        // JSONException from createJSON propagates to the caller.
        JSONObject paramsObject = new JSONObject();
        paramsObject.put("searchItem", this.searchItemInfo.createJSON(tc));
        return paramsObject;
    }
}
