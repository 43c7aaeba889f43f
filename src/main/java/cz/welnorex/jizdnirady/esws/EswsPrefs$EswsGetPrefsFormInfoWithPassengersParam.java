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
 * Request for a customer's prefs form info with passengers. Context goes only to parsing the
 * result and is never parcelled.
 */
@Keep
public class EswsPrefs$EswsGetPrefsFormInfoWithPassengersParam extends EswsBase$EswsParam {
    // not parcelled, null after restoring from a parcel
    private Context context;
    private final String customerId;
    private final int tabType;
    private final int maxCount;

    public EswsPrefs$EswsGetPrefsFormInfoWithPassengersParam(Context context, String customerId, int tabType, int maxCount) {
        this.context = context;
        this.customerId = customerId;
        this.tabType = tabType;
        this.maxCount = maxCount;
    }

    /**
     * Static accessor so the result can parse its info with this context. It returns null for a
     * param rebuilt from a parcel.
     */
    public static Context getContext(EswsPrefs$EswsGetPrefsFormInfoWithPassengersParam param) {
        return param.context;
    }

    @Override
    public void addPathSegments(EswsTask eswsTask, TaskRequest taskRequest, List<String> pathSegments) {
        // The order of the segments is the URL path order:
        // ESWS_APP_ID/customer/<customerId>/prefs/formInfoWithPassengers.
        pathSegments.add("ESWS_APP_ID");
        pathSegments.add("customer");
        pathSegments.add(customerId);
        pathSegments.add("prefs");
        pathSegments.add("formInfoWithPassengers");
    }

    @Override
    public void addQueryParams(EswsTask eswsTask, TaskRequest taskRequest, Map<String, String> params) {
        // Both ints are always sent as decimal strings, e.g. tabType 2 and maxCount 10 give
        // tabType=2 and maxCount=10.
        params.put("tabType", String.valueOf(tabType));
        params.put("maxCount", String.valueOf(maxCount));
    }

    public String getCustomerId() {
        return customerId;
    }

    public int getMaxCount() {
        return maxCount;
    }

    public int getTabType() {
        return tabType;
    }

    @Override
    public void save(ApiDataWriter out, int flags) {
        // The write order (customerId, tabType, maxCount) must match the reading constructor.
        // Context is left out on purpose.
        out.write(customerId);
        out.write(tabType);
        out.write(maxCount);
    }

    @Override
    public EswsPrefs$EswsGetPrefsFormInfoWithPassengersResult createErrorResult(EswsTask eswsTask, TaskRequest taskRequest, TaskErrors$ITaskError error) {
        return new EswsPrefs$EswsGetPrefsFormInfoWithPassengersResult(this, error, null);
    }

    @Override
    public EswsPrefs$EswsGetPrefsFormInfoWithPassengersResult createResult(EswsTask eswsTask, TaskRequest taskRequest, JSONObject obj) throws JSONException {
        return new EswsPrefs$EswsGetPrefsFormInfoWithPassengersResult(this, obj);
    }

    public static final ApiParcelCreator CREATOR = new ApiParcelCreator() {
        @Override
        public EswsPrefs$EswsGetPrefsFormInfoWithPassengersParam readFrom(ParcelReader reader) {
            return new EswsPrefs$EswsGetPrefsFormInfoWithPassengersParam(reader);
        }

        @Override
        public EswsPrefs$EswsGetPrefsFormInfoWithPassengersParam[] newArray(int size) {
            return new EswsPrefs$EswsGetPrefsFormInfoWithPassengersParam[size];
        }
    };

    /**
     * Reads the fields in the order save() wrote them. Context stays null here.
     */
    public EswsPrefs$EswsGetPrefsFormInfoWithPassengersParam(ParcelReader reader) {
        customerId = reader.readString();
        tabType = reader.readInt();
        maxCount = reader.readInt();
    }
}
