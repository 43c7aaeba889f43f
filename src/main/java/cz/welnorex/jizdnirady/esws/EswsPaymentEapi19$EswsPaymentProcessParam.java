package cz.welnorex.jizdnirady.esws;

import androidx.annotation.Keep;

import apidata.ApiDataWriter;
import apidata.ApiParcelCreator;
import apidata.ParcelReader;

import cz.welnorex.jizdnirady.lib.task.TaskContext;
import cz.welnorex.jizdnirady.lib.task.TaskErrors$ITaskError;
import cz.welnorex.jizdnirady.lib.task.TaskRequest;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * POST to .../basket/{basketId}/processPayment. It may also send the SDK fingerprint collected
 * after initPayment.
 */
@Keep
public class EswsPaymentEapi19$EswsPaymentProcessParam extends EswsBase$EswsParam {

    private final String basketId;
    private final EswsPaymentEapi19$FingerprintData fingerprintData;

    public EswsPaymentEapi19$EswsPaymentProcessParam(String basketId, EswsPaymentEapi19$FingerprintData fingerprintData) {
        this.basketId = basketId;
        this.fingerprintData = fingerprintData;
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
        pathSegments.add("processPayment");
    }

    @Override
    public void addQueryParams(EswsTask EswsTask, TaskRequest request, Map<String, String> queryParams) {
    }

    @Override
    public JSONObject getPostContent(TaskContext context, TaskRequest request) {
        JSONObject json = new JSONObject();
        // Once fingerprintData is set, its getSdkFingerprintData() must be non-null, because every
        // field is read through it without a check.
        if (fingerprintData != null) {
            JSONObject demoJson = new JSONObject();
            JSONObject demoSubJson = new JSONObject();
            JSONObject sdkDemoJson = new JSONObject();
            try {
                sdkDemoJson.put("appID", fingerprintData.getSdkFingerprintData().getAppID());
                sdkDemoJson.put("encData", fingerprintData.getSdkFingerprintData().getEncData());
                sdkDemoJson.put("ephemPubKey", fingerprintData.getSdkFingerprintData().getEphemPubKey());
                // maxTimeout goes out as a JSON number, not a string.
                sdkDemoJson.put("maxTimeout", fingerprintData.getSdkFingerprintData().getMaxTimeout());
                sdkDemoJson.put("referenceNumber", fingerprintData.getSdkFingerprintData().getReferenceNumber());
                sdkDemoJson.put("transID", fingerprintData.getSdkFingerprintData().getTransID());
                demoSubJson.put("sdk", sdkDemoJson);
                demoJson.put("fingerprintData", demoSubJson);
                json.put("request", demoJson);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return json;
    }

    @Override
    public EswsPaymentEapi19$EswsPaymentProcessResult createResult(EswsTask EswsTask, TaskRequest request, JSONObject json) throws JSONException {
        return new EswsPaymentEapi19$EswsPaymentProcessResult(this, json);
    }

    @Override
    public EswsPaymentEapi19$EswsPaymentProcessResult createErrorResult(EswsTask EswsTask, TaskRequest request, TaskErrors$ITaskError error) {
        return new EswsPaymentEapi19$EswsPaymentProcessResult(this, error, null, null);
    }

    public static final ApiParcelCreator CREATOR = new ApiParcelCreator() {
        @Override
        public EswsPaymentEapi19$EswsPaymentProcessParam readFrom(ParcelReader in) {
            return new EswsPaymentEapi19$EswsPaymentProcessParam(in);
        }

        @Override
        public EswsPaymentEapi19$EswsPaymentProcessParam[] newArray(int size) {
            return new EswsPaymentEapi19$EswsPaymentProcessParam[size];
        }
    };

    /**
     * The order basketId, fingerprintData must match the ParcelReader constructor.
     */
    @Override
    public void save(ApiDataWriter dataWriter, int flags) {
        dataWriter.write(basketId);
        dataWriter.write(fingerprintData, flags);
    }

    public EswsPaymentEapi19$EswsPaymentProcessParam(ParcelReader dataReader) {
        basketId = dataReader.readString();
        fingerprintData = (EswsPaymentEapi19$FingerprintData) dataReader.readObject(EswsPaymentEapi19$FingerprintData.CREATOR);
    }
}
