package cz.welnorex.jizdnirady.esws;

import androidx.annotation.Keep;

import apidata.ApiDataReader;
import apidata.ApiDataWriter;
import apidata.ApiParcelCreator;

import cz.welnorex.jizdnirady.lib.task.TaskErrors$ITaskError;
import cz.welnorex.jizdnirady.lib.task.TaskRequest;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Parameters for storing a preference combination for one customer. This class does not override
 * getHttpMethod, unlike the passenger and search-item params.
 */
@Keep
public class EswsPrefs$EswsPutPrefsCombinationParam extends EswsBase$EswsParam {

    public static final ApiParcelCreator CREATOR = new ApiParcelCreator() {
        @Override
        public EswsPrefs$EswsPutPrefsCombinationParam readFrom(ApiDataReader reader) {
            return new EswsPrefs$EswsPutPrefsCombinationParam(reader);
        }

        @Override
        public EswsPrefs$EswsPutPrefsCombinationParam[] newArray(int size) {
            return new EswsPrefs$EswsPutPrefsCombinationParam[size];
        }
    };

    private final String customerId;
    private final String combId;
    private final int tabType;

    public EswsPrefs$EswsPutPrefsCombinationParam(String customerId, String combId, int tabType) {
        this.customerId = customerId;
        this.combId = combId;
        this.tabType = tabType;
    }

    public String getCustomerId() {
        return customerId;
    }

    public String getCombId() {
        return combId;
    }

    public int getTabType() {
        return tabType;
    }

    /**
     * Reads in the order save writes: customerId, combId, tabType.
     */
    public EswsPrefs$EswsPutPrefsCombinationParam(ApiDataReader reader) {
        customerId = reader.readString();
        combId = reader.readString();
        tabType = reader.readInt();
    }

    @Override
    public void save(ApiDataWriter writer, int flags) {
        writer.write(customerId);
        writer.write(combId);
        writer.write(tabType);
    }

    @Override
    public void addPathSegments(final EswsTask eswsTask, final TaskRequest taskRequest, List<String> segments) {
        // Segments are joined in insertion order, so the path ends in
        // customer/{customerId}/prefs/putCombination.
        segments.add("00000000-0000-0000-0000-000000000000");
        segments.add("customer");
        segments.add(customerId);
        segments.add("prefs");
        segments.add("putCombination");
    }

    @Override
    public void addQueryParams(final EswsTask eswsTask, final TaskRequest taskRequest, Map<String, String> params) {
        // String.valueOf turns a null combId into the text "null" instead of dropping the
        // parameter. tabType goes out as decimal text, for example 2 as "2".
        params.put("combinationId", String.valueOf(combId));
        params.put("tabType", String.valueOf(tabType));
    }

    @Override
    public EswsPrefs$EswsPutPrefsCombinationResult createResult(final EswsTask eswsTask, final TaskRequest taskRequest, JSONObject json) {
        return new EswsPrefs$EswsPutPrefsCombinationResult(this, json);
    }

    @Override
    public EswsPrefs$EswsPutPrefsCombinationResult createErrorResult(final EswsTask eswsTask, final TaskRequest taskRequest, TaskErrors$ITaskError error) {
        return new EswsPrefs$EswsPutPrefsCombinationResult(this, error);
    }
}
