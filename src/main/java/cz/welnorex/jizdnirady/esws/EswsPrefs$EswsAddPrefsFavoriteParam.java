package cz.welnorex.jizdnirady.esws;

import androidx.annotation.Keep;

import apidata.ApiDataWriter;
import apidata.ApiParcelCreator;
import apidata.ParcelReader;

import cz.welnorex.jizdnirady.lib.task.TaskErrors$ITaskError;
import cz.welnorex.jizdnirady.lib.task.TaskRequest;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Adds an existing search item to the customer's favorites by its numeric id. The id goes in the
 * query string, not the path.
 */
@Keep
public class EswsPrefs$EswsAddPrefsFavoriteParam extends EswsBase$EswsParam {
    private final String customerId;
    private final int searchItemId;

    public EswsPrefs$EswsAddPrefsFavoriteParam(String customerId, int searchItemId) {
        this.customerId = customerId;
        this.searchItemId = searchItemId;
    }

   
    public static final ApiParcelCreator CREATOR = new ApiParcelCreator() {
        @Override
        public EswsPrefs$EswsAddPrefsFavoriteParam readFrom(ParcelReader in) {
            return new EswsPrefs$EswsAddPrefsFavoriteParam(in);
        }

        @Override
        public EswsPrefs$EswsAddPrefsFavoriteParam[] newArray(int i) {
            return new EswsPrefs$EswsAddPrefsFavoriteParam[i];
        }
    };

    /**
     * Reads the fields in the same order save writes them: customer id, then search item id.
     * Changing one order without the other misreads restored params.
     */
    public EswsPrefs$EswsAddPrefsFavoriteParam(ParcelReader in) {
        customerId = in.readString();
        searchItemId = in.readInt();
    }

    @Override
    public void save(ApiDataWriter writer, int flags) {
        writer.write(customerId);
        writer.write(searchItemId);
    }

    @Override
    public EswsPrefs$EswsAddPrefsFavoriteResult createResult(EswsTask task, TaskRequest currentRequest, JSONObject success) {
        return new EswsPrefs$EswsAddPrefsFavoriteResult(this, success);
    }

    @Override
    public EswsPrefs$EswsAddPrefsFavoriteResult createErrorResult(EswsTask task, TaskRequest currentRequest, TaskErrors$ITaskError error) {
        return new EswsPrefs$EswsAddPrefsFavoriteResult(this, error);
    }

    @Override
    public void addPathSegments(@SuppressWarnings("UnusedParameters") EswsTask task,
                                   @SuppressWarnings("UnusedParameters") TaskRequest currentRequest, List<String> segments) {
        // The order of these adds is the segment order. The customer id sits between the fixed
        // "customer" and "prefs" segments.
        segments.add("YOUR_ESWS_APP_ID");
        segments.add("customer");
        segments.add(customerId);
        segments.add("prefs");
        segments.add("addFavorite");
    }

    @Override
    public void addQueryParams(@SuppressWarnings("UnusedParameters") EswsTask task, @SuppressWarnings("UnusedParameters") TaskRequest taskRequest, Map<String, String> params) {
        // The id is sent as decimal text, e.g. 42 becomes searchItemId=42.
        params.put("searchItemId", String.valueOf(searchItemId));
    }

    public String getCustomerId() {
        return customerId;
    }

    public int getSearchItemId() {
        return searchItemId;
    }
}
