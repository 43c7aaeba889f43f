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
 * Request that moves a favorite search item within a tab.
 */
@Keep
public class EswsPrefs$EswsMovePrefsFavoriteParam extends EswsBase$EswsParam {
    private final String customerId;
    private final int searchItemId;
    private final int prevSearchItemId;
    private final int tabType;

    public EswsPrefs$EswsMovePrefsFavoriteParam(String customerId, int searchItemId, int prevSearchItemId, int tabType) {
        this.customerId = customerId;
        this.searchItemId = searchItemId;
        this.prevSearchItemId = prevSearchItemId;
        this.tabType = tabType;
    }

    @Override
    public void addPathSegments(EswsTask eswsTask, TaskRequest taskRequest, List<String> pathSegments) {
        pathSegments.add("ESWS_APP_ID");
        pathSegments.add("customer");
        pathSegments.add(customerId);
        pathSegments.add("prefs");
        pathSegments.add("moveFavorite");
    }

    @Override
    public void addQueryParams(EswsTask eswsTask, TaskRequest taskRequest, Map<String, String> params) {
        // searchItemId and tabType are always sent. prevSearchItemId is sent only when it is not
        // -2.
        params.put("searchItemId", String.valueOf(searchItemId));
        // -2 leaves the previous item out of the query
        if (prevSearchItemId != -2) {
            params.put("prevSearchItemId", String.valueOf(prevSearchItemId));
        }
        params.put("tabType", String.valueOf(tabType));
    }

    public String getCustomerId() {
        return customerId;
    }

    public int getPrevSearchItemId() {
        return prevSearchItemId;
    }

    public int getSearchItemId() {
        return searchItemId;
    }

    public int getTabType() {
        return tabType;
    }

    @Override
    public void save(ApiDataWriter out, int flags) {
        out.write(customerId);
        out.write(searchItemId);
        // prevSearchItemId is parcelled even when it is -2, so the value still holds after
        // restoring and the query is rebuilt the same way.
        out.write(prevSearchItemId);
        out.write(tabType);
    }

    @Override
    public EswsPrefs$EswsMovePrefsFavoriteResult createErrorResult(EswsTask eswsTask, TaskRequest taskRequest, TaskErrors$ITaskError error) {
        // The result has no payload, so an error result needs only the error.
        return new EswsPrefs$EswsMovePrefsFavoriteResult(this, error);
    }

    @Override
    public EswsPrefs$EswsMovePrefsFavoriteResult createResult(EswsTask eswsTask, TaskRequest taskRequest, JSONObject obj) {
        return new EswsPrefs$EswsMovePrefsFavoriteResult(this, obj);
    }

    public static final ApiParcelCreator CREATOR = new ApiParcelCreator() {
        @Override
        public EswsPrefs$EswsMovePrefsFavoriteParam readFrom(ParcelReader reader) {
            return new EswsPrefs$EswsMovePrefsFavoriteParam(reader);
        }

        @Override
        public EswsPrefs$EswsMovePrefsFavoriteParam[] newArray(int size) {
            return new EswsPrefs$EswsMovePrefsFavoriteParam[size];
        }
    };

    /**
     * Reads the fields in the order save() wrote them: customerId, searchItemId, prevSearchItemId,
     * tabType.
     */
    public EswsPrefs$EswsMovePrefsFavoriteParam(ParcelReader reader) {
        customerId = reader.readString();
        searchItemId = reader.readInt();
        prevSearchItemId = reader.readInt();
        tabType = reader.readInt();
    }
}
