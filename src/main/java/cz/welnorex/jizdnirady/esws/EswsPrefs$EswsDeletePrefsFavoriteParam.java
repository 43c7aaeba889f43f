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
 * Removes one search item, by id, from the customer's favorites. The path is the same as for the
 * add request except that the last segment is deleteFavorite.
 */
@Keep
public class EswsPrefs$EswsDeletePrefsFavoriteParam extends EswsBase$EswsParam {
    private final String customerId;
    private final int searchItemId;

    public EswsPrefs$EswsDeletePrefsFavoriteParam(String customerId, int searchItemId) {
        this.customerId = customerId;
        this.searchItemId = searchItemId;
    }

   
    public static final ApiParcelCreator CREATOR = new ApiParcelCreator() {
        @Override
        public EswsPrefs$EswsDeletePrefsFavoriteParam readFrom(ParcelReader in) {
            return new EswsPrefs$EswsDeletePrefsFavoriteParam(in);
        }

        @Override
        public EswsPrefs$EswsDeletePrefsFavoriteParam[] newArray(int i) {
            return new EswsPrefs$EswsDeletePrefsFavoriteParam[i];
        }
    };

    /**
     * Same read order as save: customer id first, then search item id.
     */
    public EswsPrefs$EswsDeletePrefsFavoriteParam(ParcelReader in) {
        customerId = in.readString();
        searchItemId = in.readInt();
    }

    @Override
    public void save(ApiDataWriter writer, int flags) {
        writer.write(customerId);
        writer.write(searchItemId);
    }

    @Override
    public EswsPrefs$EswsDeletePrefsFavoriteResult createResult(EswsTask task, TaskRequest currentRequest, JSONObject success) {
        return new EswsPrefs$EswsDeletePrefsFavoriteResult(this, success);
    }

    @Override
    public EswsPrefs$EswsDeletePrefsFavoriteResult createErrorResult(EswsTask task, TaskRequest currentRequest, TaskErrors$ITaskError error) {
        return new EswsPrefs$EswsDeletePrefsFavoriteResult(this, error);
    }

    @Override
    public void addPathSegments(@SuppressWarnings("UnusedParameters") EswsTask task,
                                   @SuppressWarnings("UnusedParameters") TaskRequest currentRequest, List<String> segments) {
        // Segment order is the order of these adds, ending in deleteFavorite.
        segments.add("YOUR_ESWS_APP_ID");
        segments.add("customer");
        segments.add(customerId);
        segments.add("prefs");
        segments.add("deleteFavorite");
    }

    @Override
    public void addQueryParams(@SuppressWarnings("UnusedParameters") EswsTask task, @SuppressWarnings("UnusedParameters") TaskRequest taskRequest, Map<String, String> params) {
        // Sent as decimal text, e.g. 42 becomes searchItemId=42.
        params.put("searchItemId", String.valueOf(searchItemId));
    }

    public String getCustomerId() {
        return customerId;
    }

    public int getSearchItemId() {
        return searchItemId;
    }
}
