package cz.welnorex.jizdnirady.esws;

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
 * Request for a customer's passenger prefs. It holds only the customer id.
 */
@Keep
public class EswsPrefs$EswsGetPrefsPassengersParam extends EswsBase$EswsParam {
    private final String customerId;

    public EswsPrefs$EswsGetPrefsPassengersParam(String customerId) {
        this.customerId = customerId;
    }

    @Override
    public void addPathSegments(EswsTask eswsTask, TaskRequest taskRequest, List<String> pathSegments) {
        // The segments form the path ESWS_APP_ID/customer/<customerId>/prefs/passengers, in this
        // order.
        pathSegments.add("ESWS_APP_ID");
        pathSegments.add("customer");
        pathSegments.add(customerId);
        pathSegments.add("prefs");
        pathSegments.add("passengers");
    }

    /**
     * No query parameters: the path alone identifies this request.
     */
    @Override
    public void addQueryParams(EswsTask eswsTask, TaskRequest taskRequest, Map<String, String> params) {
    }

    public String getCustomerId() {
        return customerId;
    }

    @Override
    public void save(ApiDataWriter out, int flags) {
        // customerId is the only parcelled field. The reading constructor reads back just this one
        // string.
        out.write(customerId);
    }

    @Override
    public EswsPrefs$EswsGetPrefsPassengersResult createErrorResult(EswsTask eswsTask, TaskRequest taskRequest, TaskErrors$ITaskError error) {
        // An error result carries no info.
        return new EswsPrefs$EswsGetPrefsPassengersResult(this, error, null);
    }

    @Override
    public EswsPrefs$EswsGetPrefsPassengersResult createResult(EswsTask eswsTask, TaskRequest taskRequest, JSONObject obj) throws JSONException {
        return new EswsPrefs$EswsGetPrefsPassengersResult(this, obj);
    }

    public static final ApiParcelCreator CREATOR = new ApiParcelCreator() {
        @Override
        public EswsPrefs$EswsGetPrefsPassengersParam readFrom(ParcelReader reader) {
            return new EswsPrefs$EswsGetPrefsPassengersParam(reader);
        }

        @Override
        public EswsPrefs$EswsGetPrefsPassengersParam[] newArray(int size) {
            return new EswsPrefs$EswsGetPrefsPassengersParam[size];
        }
    };

    public EswsPrefs$EswsGetPrefsPassengersParam(ParcelReader reader) {
        customerId = reader.readString();
    }
}
