package cz.welnorex.jizdnirady.esws;

import androidx.annotation.Keep;

import apidata.ApiDataWriter;
import apidata.ApiParcelCreator;
import apidata.ParcelReader;

import app.util.Logger;

import cz.welnorex.jizdnirady.lib.task.TaskContext;
import cz.welnorex.jizdnirady.lib.task.TaskErrors$ITaskError;
import cz.welnorex.jizdnirady.lib.task.TaskRequest;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * POST to .../basket/{basketId}/initPayment, with the payload wrapped in a "request" object.
 */
@Keep
public class EswsPaymentEapi19$EswsPaymentInitParam extends EswsBase$EswsParam {

    private final String basketId;
    private final String payload;

    public EswsPaymentEapi19$EswsPaymentInitParam(String basketId, String payload) {
        this.basketId = basketId;
        this.payload = payload;
    }

    @Override
    public String getHttpMethod() {
        return "POST";
    }

    @Override
    public void addPathSegments(EswsTask eswsTask, TaskRequest request, List<String> pathSegments) {
        pathSegments.add("D0C5159B-8675-462E-AC7A-340662603DD6");
        pathSegments.add("basket");
        pathSegments.add(basketId);
        pathSegments.add("initPayment");
    }

    @Override
    public void addQueryParams(EswsTask EswsTask, TaskRequest request, Map<String, String> queryParams) {
    }

    @Override
    public JSONObject getPostContent(TaskContext context, TaskRequest request) throws JSONException {
        // The body has the form {"request": {"payload": payload}}. A null payload removes the key,
        // so "request" is then sent as an empty object.
        JSONObject json = new JSONObject();
        JSONObject subJson = new JSONObject();
        try {
            subJson.put("payload", payload);
            json.put("request", subJson);
        } catch(JSONException e) {
            e.printStackTrace();
        }
        // Logs the "request" object serialized as JSON text.
        Logger.logDebug(EswsPayment.class.getSimpleName(), json.getString("request"));
        return json;
    }

    @Override
    public EswsPaymentEapi19$EswsPaymentInitResult createResult(EswsTask EswsTask, TaskRequest request, JSONObject json) throws JSONException {
        return new EswsPaymentEapi19$EswsPaymentInitResult(this, json);
    }

    @Override
    public EswsPaymentEapi19$EswsPaymentInitResult createErrorResult(EswsTask EswsTask, TaskRequest request, TaskErrors$ITaskError error) {
        return new EswsPaymentEapi19$EswsPaymentInitResult(this, error, null);
    }

    public static final ApiParcelCreator CREATOR = new ApiParcelCreator() {
        @Override
        public EswsPaymentEapi19$EswsPaymentInitParam readFrom(ParcelReader in) {
            return new EswsPaymentEapi19$EswsPaymentInitParam(in);
        }

        @Override
        public EswsPaymentEapi19$EswsPaymentInitParam[] newArray(int size) {
            return new EswsPaymentEapi19$EswsPaymentInitParam[size];
        }
    };

    /**
     * The write order basketId, payload must match the ParcelReader constructor.
     */
    @Override
    public void save(ApiDataWriter dataWriter, int flags) {
        dataWriter.write(basketId);
        dataWriter.write(payload);
    }

    public EswsPaymentEapi19$EswsPaymentInitParam(ParcelReader dataReader) {
        basketId = dataReader.readString();
        payload = dataReader.readString();
    }
}
