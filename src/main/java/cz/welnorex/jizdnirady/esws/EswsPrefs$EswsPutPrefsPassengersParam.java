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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parameters for uploading a customer's passenger list as a POST body.
 */
@Keep
public class EswsPrefs$EswsPutPrefsPassengersParam extends EswsBase$EswsParam {

    public static final ApiParcelCreator CREATOR = new ApiParcelCreator() {
        @Override
        public EswsPrefs$EswsPutPrefsPassengersParam readFrom(ApiDataReader reader) {
            return new EswsPrefs$EswsPutPrefsPassengersParam(reader);
        }

        @Override
        public EswsPrefs$EswsPutPrefsPassengersParam[] newArray(int size) {
            return new EswsPrefs$EswsPutPrefsPassengersParam[size];
        }
    };

    private final String customerId;
    private final List<EswsPrefs$EswsPrefsPassengerInfo> passengers;

    public EswsPrefs$EswsPutPrefsPassengersParam(String customerId, List<EswsPrefs$EswsPrefsPassengerInfo> passengers) {
        this.customerId = customerId;
        this.passengers = passengers;
    }

    public String getCustomerId() {
        return customerId;
    }

    public List<EswsPrefs$EswsPrefsPassengerInfo> getPassengers() {
        return passengers;
    }

    /**
     * The list is read back as an immutable list, in the same position that save writes it.
     */
    public EswsPrefs$EswsPutPrefsPassengersParam(ApiDataReader reader) {
        customerId = reader.readString();
        passengers = reader.readImmutableList(EswsPrefs$EswsPrefsPassengerInfo.CREATOR);
    }

    @Override
    public void save(ApiDataWriter writer, int flags) {
        writer.write(customerId);
        writer.write(passengers, flags);
    }

    /**
     * The path ends in customer/{customerId}/prefs/putPassengers.
     */
    @Override
    public void addPathSegments(final EswsTask eswsTask, final TaskRequest taskRequest, List<String> segments) {
        segments.add("00000000-0000-0000-0000-000000000000");
        segments.add("customer");
        segments.add(customerId);
        segments.add("prefs");
        segments.add("putPassengers");
    }

    /**
     * No query parameters are added, because all of the data travels in the POST body.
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
        // The body is {"passengers":[...]} with one entry per passenger, in list order. An empty
        // list sends an empty array, and passengers must not be null.
        JSONObject json = new JSONObject();
        JSONArray passengersArr = new JSONArray();
        for (EswsPrefs$EswsPrefsPassengerInfo value : passengers) {
            passengersArr.put(value.createJSON());
        }
        json.put("passengers", passengersArr);
        return json;
    }

    @Override
    public EswsPrefs$EswsPutPrefsPassengersResult createResult(final EswsTask eswsTask, final TaskRequest taskRequest, JSONObject json) {
        // The result keeps this param, so a caller can match a response to the passengers it sent.
        return new EswsPrefs$EswsPutPrefsPassengersResult(this, json);
    }

    @Override
    public EswsPrefs$EswsPutPrefsPassengersResult createErrorResult(final EswsTask eswsTask, final TaskRequest taskRequest, TaskErrors$ITaskError error) {
        return new EswsPrefs$EswsPutPrefsPassengersResult(this, error);
    }
}
