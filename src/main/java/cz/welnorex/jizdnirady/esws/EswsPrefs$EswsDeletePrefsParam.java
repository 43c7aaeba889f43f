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
 * Deletes customer prefs through the "delete" endpoint, which is a different path from
 * deleteFavorite. prefsToDelete is passed through as a plain int.
 */
@Keep
public class EswsPrefs$EswsDeletePrefsParam extends EswsBase$EswsParam {
    private final String customerId;
    private final int prefsToDelete;

    public EswsPrefs$EswsDeletePrefsParam(String customerId, int prefsToDelete) {
        this.customerId = customerId;
        this.prefsToDelete = prefsToDelete;
    }

   
    public static final ApiParcelCreator CREATOR = new ApiParcelCreator() {
        @Override
        public EswsPrefs$EswsDeletePrefsParam readFrom(ParcelReader in) {
            return new EswsPrefs$EswsDeletePrefsParam(in);
        }

        @Override
        public EswsPrefs$EswsDeletePrefsParam[] newArray(int i) {
            return new EswsPrefs$EswsDeletePrefsParam[i];
        }
    };

    /**
     * Reads in the same order save writes: customer id, then prefsToDelete.
     */
    public EswsPrefs$EswsDeletePrefsParam(ParcelReader in) {
        customerId = in.readString();
        prefsToDelete = in.readInt();
    }

    @Override
    public void save(ApiDataWriter writer, int flags) {
        writer.write(customerId);
        writer.write(prefsToDelete);
    }

    @Override
    public EswsPrefs$EswsDeletePrefsResult createResult(EswsTask task, TaskRequest currentRequest, JSONObject success) {
        return new EswsPrefs$EswsDeletePrefsResult(this, success);
    }

    @Override
    public EswsPrefs$EswsDeletePrefsResult createErrorResult(EswsTask task, TaskRequest currentRequest, TaskErrors$ITaskError error) {
        return new EswsPrefs$EswsDeletePrefsResult(this, error);
    }

    @Override
    public void addPathSegments(@SuppressWarnings("UnusedParameters") EswsTask task,
                                   @SuppressWarnings("UnusedParameters") TaskRequest currentRequest, List<String> segments) {
        segments.add("YOUR_ESWS_APP_ID");
        segments.add("customer");
        segments.add(customerId);
        segments.add("prefs");
        // The last segment is "delete", not "deleteFavorite"; the rest of the path matches the
        // other prefs requests.
        segments.add("delete");
    }

    @Override
    public void addQueryParams(@SuppressWarnings("UnusedParameters") EswsTask task, @SuppressWarnings("UnusedParameters") TaskRequest taskRequest, Map<String, String> params) {
        // Sent as decimal text, e.g. 3 becomes prefsToDelete=3.
        params.put("prefsToDelete", String.valueOf(prefsToDelete));
    }

    public String getCustomerId() {
        return customerId;
    }

    public int getPrefsToDelete() {
        return prefsToDelete;
    }
}
