package cz.welnorex.jizdnirady.esws;

import android.content.Context;

import androidx.annotation.Keep;

import apidata.ApiDataWriter;
import apidata.ApiParcelCreator;
import apidata.ParcelReader;

import cz.welnorex.jizdnirady.lib.task.TaskErrors$ITaskError;
import cz.welnorex.jizdnirady.lib.task.TaskRequest;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches prefs form info for a customer. tabType and maxCount go in the query string, and the
 * context is kept only for parsing the response.
 */
@Keep
public class EswsPrefs$EswsGetPrefsFormInfoParam extends EswsBase$EswsParam {
    private final String customerId;
    private final int tabType;
    private final int maxCount;
    /**
     * Not final and never written by save, so only instances made with the first constructor hold
     * a context.
     */
    private Context context;

    public EswsPrefs$EswsGetPrefsFormInfoParam(Context context, String customerId, int tabType, int maxCount) {
        this.context = context;
        this.customerId = customerId;
        this.tabType = tabType;
        this.maxCount = maxCount;
    }

    // Gives the result access to the context; it is not restored when read from a parcel
    public static Context getContext(EswsPrefs$EswsGetPrefsFormInfoParam param) {
        return param.context;
    }

   
    public static final ApiParcelCreator CREATOR = new ApiParcelCreator() {
        @Override
        public EswsPrefs$EswsGetPrefsFormInfoParam readFrom(ParcelReader in) {
            return new EswsPrefs$EswsGetPrefsFormInfoParam(in);
        }

        @Override
        public EswsPrefs$EswsGetPrefsFormInfoParam[] newArray(int i) {
            return new EswsPrefs$EswsGetPrefsFormInfoParam[i];
        }
    };

    /**
     * Reads customerId, tabType, maxCount in save's order. The context is not read, so it stays
     * null on a restored param.
     */
    public EswsPrefs$EswsGetPrefsFormInfoParam(ParcelReader in) {
        customerId = in.readString();
        tabType = in.readInt();
        maxCount = in.readInt();
    }

    @Override
    public void save(ApiDataWriter writer, int flags) {
        writer.write(customerId);
        writer.write(tabType);
        writer.write(maxCount);
    }

    @Override
    public EswsPrefs$EswsGetPrefsFormInfoResult createResult(EswsTask task, TaskRequest currentRequest, JSONObject success) throws JSONException {
        return new EswsPrefs$EswsGetPrefsFormInfoResult(this, success);
    }

    @Override
    public EswsPrefs$EswsGetPrefsFormInfoResult createErrorResult(EswsTask task, TaskRequest currentRequest, TaskErrors$ITaskError error) {
        // An error result never carries form info, so getInfo returns null for it.
        return new EswsPrefs$EswsGetPrefsFormInfoResult(this, error, null);
    }

    @Override
    public void addPathSegments(@SuppressWarnings("UnusedParameters") EswsTask task,
                                   @SuppressWarnings("UnusedParameters") TaskRequest currentRequest, List<String> segments) {
        segments.add("YOUR_ESWS_APP_ID");
        segments.add("customer");
        segments.add(customerId);
        segments.add("prefs");
        segments.add("formInfo");
    }

    @Override
    public void addQueryParams(@SuppressWarnings("UnusedParameters") EswsTask task, @SuppressWarnings("UnusedParameters") TaskRequest taskRequest, Map<String, String> params) {
        params.put("tabType", String.valueOf(tabType));
        // Both values are sent as decimal text, e.g. tabType 1 and maxCount 10 become tabType=1
        // and maxCount=10.
        params.put("maxCount", String.valueOf(maxCount));
    }

    public String getCustomerId() {
        return customerId;
    }

    public int getTabType() {
        return tabType;
    }

    public int getMaxCount() {
        return maxCount;
    }
}
