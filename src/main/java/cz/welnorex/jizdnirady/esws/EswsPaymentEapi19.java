/*
 * Models a two-step payment on a basket over a web service. Each step is a parameter class paired
 * with a result class, plus the value classes found in their bodies. EswsPaymentInitParam posts an
 * opaque payload to the basket's initPayment path, and its result may carry a
 * DeviceFingerprintRequest. EswsPaymentProcessParam posts fingerprint values to processPayment,
 * and its result may carry AuthenticateData with challenge identifiers and the basket state. The
 * value and result classes are built from response JSON, and every class round-trips through the
 * app's parcel format. In that format, save and the ParcelReader constructor must handle the same
 * fields in the same order.
 */
package cz.welnorex.jizdnirady.esws;

import cz.welnorex.jizdnirady.lib.task.TaskInterfaces;
import androidx.annotation.Keep;
import apidata.ApiDataWriter;
import apidata.ApiParcelCreator;
import parcel.ParcelReader;
import app.util.Logger;
import cz.welnorex.jizdnirady.lib.base.ApiBase;
import cz.welnorex.jizdnirady.lib.task.TaskContext;
import cz.welnorex.jizdnirady.lib.task.TaskErrors;
import java.util.List;
import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holder of the EswsPaymentEapi19 nested classes.
 */
public class EswsPaymentEapi19 {

    /**
     * Wraps the challenge identifiers of a processPayment response. EswsPaymentProcessResult
     * builds it from the response's "authenticateData" object.
     */
    @Keep
    public static class AuthenticateData extends ApiBase.ApiParcelable {

        private final EswsPaymentEapi19.SdkChallengeData sdkChallengeData;

        public AuthenticateData(EswsPaymentEapi19.SdkChallengeData sdkChallengeData) {
            this.sdkChallengeData = sdkChallengeData;
        }

        public EswsPaymentEapi19.SdkChallengeData getSdkChallengeData() {
            return sdkChallengeData;
        }

        /**
         * Parcel factory: readFrom rebuilds through the ParcelReader constructor, and newArray
         * returns a typed array of the requested size.
         */
        public static final ApiParcelCreator CREATOR = new ApiParcelCreator() {
            @Override
            public EswsPaymentEapi19.AuthenticateData readFrom(ParcelReader in) {
                return new EswsPaymentEapi19.AuthenticateData(in);
            }

            @Override
            public EswsPaymentEapi19.AuthenticateData[] newArray(int size) {
                return new EswsPaymentEapi19.AuthenticateData[size];
            }
        };

        @Override
        public void save(ApiDataWriter dataWriter, int flags) {
            // The nested object is written through its own save with the same flags, so the
            // ParcelReader constructor must read it back with SdkChallengeData.CREATOR.
            dataWriter.write(sdkChallengeData, flags);
        }

        public AuthenticateData(ParcelReader dataReader) {
            sdkChallengeData = (EswsPaymentEapi19.SdkChallengeData) dataReader.readObject(EswsPaymentEapi19.SdkChallengeData.CREATOR);
        }

        /**
         * getJSONObject throws JSONException if "sdkChallengeData" is missing or not an object.
         * That exception propagates out of EswsPaymentProcessResult's JSON constructor.
         */
        public AuthenticateData(JSONObject json) throws JSONException {
            sdkChallengeData = new EswsPaymentEapi19.SdkChallengeData(
                    json.getJSONObject("sdkChallengeData")
            );
        }

    }

    /**
     * Holds the "fingerprint" object of an initPayment response: a browser URL plus directory
     * server, scheme and message version strings.
     */
    @Keep
    public static class DeviceFingerprintRequest extends ApiBase.ApiParcelable {

        private final String browserUrl;
        /**
         * Filled from the JSON key "sdkFingerprintData" even though its type is
         * SdkFingerprintRequestData; the getter keeps the key's name.
         */
        private final EswsPaymentEapi19.SdkFingerprintRequestData sdkFingerprintRequestData;

        public DeviceFingerprintRequest(JSONObject json) throws JSONException {
            // Both keys are required. getString and getJSONObject throw JSONException when theirs
            // is missing, and that exception leaves EswsPaymentInitResult's constructor.
            browserUrl = json.getString("browserUrl");
            sdkFingerprintRequestData = new EswsPaymentEapi19.SdkFingerprintRequestData(
                    json.getJSONObject("sdkFingerprintData")
            );
        }

        public String getBrowserUrl() {
            return browserUrl;
        }

        public EswsPaymentEapi19.SdkFingerprintRequestData getSdkFingerprintData() {
            return sdkFingerprintRequestData;
        }

        public static final ApiParcelCreator CREATOR = new ApiParcelCreator() {
            @Override
            public EswsPaymentEapi19.DeviceFingerprintRequest readFrom(ParcelReader in) {
                return new EswsPaymentEapi19.DeviceFingerprintRequest(in);
            }

            @Override
            public EswsPaymentEapi19.DeviceFingerprintRequest[] newArray(int size) {
                return new EswsPaymentEapi19.DeviceFingerprintRequest[size];
            }
        };

        @Override
        public void save(ApiDataWriter dataWriter, int flags) {
            // Writes browserUrl, then the nested object. The ParcelReader constructor reads in the
            // same order, and changing one side alone misreads every later value.
            dataWriter.write(browserUrl);
            dataWriter.write(sdkFingerprintRequestData, flags);
        }

        public DeviceFingerprintRequest(ParcelReader dataReader) {
            browserUrl = dataReader.readString();
            sdkFingerprintRequestData = (EswsPaymentEapi19.SdkFingerprintRequestData) dataReader.readObject(EswsPaymentEapi19.SdkFingerprintRequestData.CREATOR);
        }

    }

    /**
     * Request for the initPayment step: a POST whose path names the basket and whose body wraps
     * the payload string unchanged.
     */
    @Keep
    public static class EswsPaymentInitParam extends EswsBase.EswsParam {

        private final String basketId;
        private final String payload;

        public EswsPaymentInitParam(String basketId, String payload) {
            this.basketId = basketId;
            this.payload = payload;
        }

        @Override
        public String getHttpMethod() {
            return "POST";
        }

        @Override
        public void addPathSegments(EswsContext eswsTask, TaskInterfaces.ITask request, List<String> pathSegments) {
            // Appends, in order, the constant first segment, "basket", the basket id and
            // "initPayment". For basketId "B1" the list gains four entries, with "B1" third, after
            // whatever it already held.
            pathSegments.add("D0C5159B-8675-462E-AC7A-340662603DD6");
            pathSegments.add("basket");
            pathSegments.add(basketId);
            pathSegments.add("initPayment");
        }

        /**
         * Adds no query parameters; the basket id travels in the path and the payload in the body.
         */
        @Override
        public void addQueryParams(EswsContext EswsTask, TaskInterfaces.ITask request, Map<String, String> queryParams) {
        }

        @Override
        public JSONObject getPostContent(TaskContext context, TaskInterfaces.ITask request) throws JSONException {
            // The body has the shape {"request": {"payload": payload}}. If payload is null,
            // org.json's put removes the key, so "request" becomes an empty object.
            JSONObject json = new JSONObject();
            JSONObject subJson = new JSONObject();
            // The keys are non-null literals and the value is a String, so put is not expected to
            // throw here; the catch only prints a stack trace.
            try {
                subJson.put("payload", payload);
                json.put("request", subJson);
            } catch(JSONException e) {
                e.printStackTrace();
            }
            // getString on "request" yields the nested object's JSON text, so the debug log shows
            // the payload. The log is tagged with EswsPayment's simple class name, not this class.
            Logger.logDebug(EswsPayment.class.getSimpleName(), json.getString("request"));
            return json;
        }

        @Override
        public EswsPaymentEapi19.EswsPaymentInitResult createResult(EswsContext EswsTask, TaskInterfaces.ITask request, JSONObject json) throws JSONException {
            // Parsing is left to EswsPaymentInitResult, which throws JSONException when a present
            // fingerprint object is malformed.
            return new EswsPaymentEapi19.EswsPaymentInitResult(this, json);
        }

        @Override
        public EswsPaymentEapi19.EswsPaymentInitResult createErrorResult(EswsContext EswsTask, TaskInterfaces.ITask request, TaskErrors.ITaskError error) {
            // Error results carry no fingerprint request, so getDeviceFingerprintRequest returns
            // null for them.
            return new EswsPaymentEapi19.EswsPaymentInitResult(this, error, null);
        }

        public static final ApiParcelCreator CREATOR = new ApiParcelCreator() {
            @Override
            public EswsPaymentEapi19.EswsPaymentInitParam readFrom(ParcelReader in) {
                return new EswsPaymentEapi19.EswsPaymentInitParam(in);
            }

            @Override
            public EswsPaymentEapi19.EswsPaymentInitParam[] newArray(int size) {
                return new EswsPaymentEapi19.EswsPaymentInitParam[size];
            }
        };

        @Override
        public void save(ApiDataWriter dataWriter, int flags) {
            // Writes basketId, then payload, which is the order the ParcelReader constructor below
            // reads them in.
            dataWriter.write(basketId);
            dataWriter.write(payload);
        }

        public EswsPaymentInitParam(ParcelReader dataReader) {
            basketId = dataReader.readString();
            payload = dataReader.readString();
        }
    }

    /**
     * Result of initPayment. Besides the base result state, it holds an optional fingerprint
     * request taken from the response.
     */
    @Keep
    public static class EswsPaymentInitResult extends EswsBase.EswsResult<EswsPaymentEapi19.EswsPaymentInitParam> {

        private final EswsPaymentEapi19.DeviceFingerprintRequest deviceFingerprintRequest;

        public EswsPaymentInitResult(EswsPaymentEapi19.EswsPaymentInitParam eswsParam, JSONObject json) throws JSONException {
            // The base constructor parses the shared result state first. isValidResult is checked
            // on the next line, so that state must already be set when the base constructor
            // returns.
            super(eswsParam, json);
            if (isValidResult()) {
                // optJSONObject returns null when "fingerprint" is absent, a JSON null or not an
                // object, and each of these cases leaves the field null. An object is parsed, and
                // throws JSONException if one of its required keys is missing.
                deviceFingerprintRequest = json.optJSONObject("fingerprint") == null ? null : new EswsPaymentEapi19.DeviceFingerprintRequest(json.optJSONObject("fingerprint"));
            } else {
                deviceFingerprintRequest = null;
            }
        }

        /**
         * createErrorResult calls this with a null request; the base keeps the error.
         */
        public EswsPaymentInitResult(EswsPaymentEapi19.EswsPaymentInitParam eswsParam, TaskErrors.ITaskError error, EswsPaymentEapi19.DeviceFingerprintRequest deviceFingerprintRequest) {
            super(eswsParam, error);
            this.deviceFingerprintRequest = deviceFingerprintRequest;
        }

        /**
         * Nastaveno pouze pokud je {@link #isValidResult()} true a response obsahuje fingerprintové
         * data.
         */
        public EswsPaymentEapi19.DeviceFingerprintRequest getDeviceFingerprintRequest() {
            return deviceFingerprintRequest;
        }

        public static final ApiParcelCreator CREATOR = new ApiParcelCreator() {
            @Override
            public EswsPaymentEapi19.EswsPaymentInitResult readFrom(ParcelReader in) {
                return new EswsPaymentEapi19.EswsPaymentInitResult(in);
            }

            @Override
            public EswsPaymentEapi19.EswsPaymentInitResult[] newArray(int size) {
                return new EswsPaymentEapi19.EswsPaymentInitResult[size];
            }
        };

        @Override
        public void save(ApiDataWriter dataWriter, int flags) {
            // Base state is written first so the reader can restore isValidResult before deciding
            // whether a fingerprint object follows.
            super.save(dataWriter, flags);
            // The fingerprint is written only for valid results. The ParcelReader constructor
            // skips the read under the same condition, which keeps both sides aligned.
            if (isValidResult()) {
                dataWriter.write(deviceFingerprintRequest, flags);
            }
        }

        public EswsPaymentInitResult(ParcelReader dataReader) {
            super(dataReader);
            // super(dataReader) has already restored validity, so this read happens only when save
            // wrote the object.
            if (isValidResult()) {
                deviceFingerprintRequest = (EswsPaymentEapi19.DeviceFingerprintRequest) dataReader.readObject(EswsPaymentEapi19.DeviceFingerprintRequest.CREATOR);
            } else {
                deviceFingerprintRequest = null;
            }
        }
    }

    /**
     * Request for processPayment: a POST on the same basket path as initPayment that sends the
     * fingerprint values in its body.
     */
    @Keep
    public static class EswsPaymentProcessParam extends EswsBase.EswsParam {

        private final String basketId;
        /**
         * May be null; getPostContent then returns an empty JSON object as the body.
         */
        private final EswsPaymentEapi19.FingerprintData fingerprintData;

        public EswsPaymentProcessParam(String basketId, EswsPaymentEapi19.FingerprintData fingerprintData) {
            this.basketId = basketId;
            this.fingerprintData = fingerprintData;
        }

        @Override
        public String getHttpMethod() {
            return "POST";
        }

        @Override
        public void addPathSegments(EswsContext eswsTask, TaskInterfaces.ITask request, List<String> pathSegments) {
            // Same segment layout as the init request, but ending in "processPayment" instead of
            // "initPayment".
            pathSegments.add("D0C5159B-8675-462E-AC7A-340662603DD6");
            pathSegments.add("basket");
            pathSegments.add(basketId);
            pathSegments.add("processPayment");
        }

        @Override
        public void addQueryParams(EswsContext EswsTask, TaskInterfaces.ITask request, Map<String, String> queryParams) {
        }

        @Override
        public JSONObject getPostContent(TaskContext context, TaskInterfaces.ITask request) {
            // With no fingerprint data, the body stays {}.
            JSONObject json = new JSONObject();
            if (fingerprintData != null) {
                JSONObject demoJson = new JSONObject();
                JSONObject demoSubJson = new JSONObject();
                JSONObject sdkDemoJson = new JSONObject();
                try {
                    // Builds {"request":{"fingerprintData":{"sdk":{...}}}} from the nested
                    // SdkFingerprintData. maxTimeout goes in as a JSON number and the other five
                    // values as strings. The "sdk" level matches what FingerprintData's JSON
                    // constructor reads.
                    sdkDemoJson.put("appID", fingerprintData.getSdkFingerprintData().getAppID());
                    sdkDemoJson.put("encData", fingerprintData.getSdkFingerprintData().getEncData());
                    sdkDemoJson.put("ephemPubKey", fingerprintData.getSdkFingerprintData().getEphemPubKey());
                    sdkDemoJson.put("maxTimeout", fingerprintData.getSdkFingerprintData().getMaxTimeout());
                    sdkDemoJson.put("referenceNumber", fingerprintData.getSdkFingerprintData().getReferenceNumber());
                    sdkDemoJson.put("transID", fingerprintData.getSdkFingerprintData().getTransID());
                    demoSubJson.put("sdk", sdkDemoJson);
                    demoJson.put("fingerprintData", demoSubJson);
                    // "request" is attached last, so if any earlier put throws, the caught
                    // exception leaves json empty and {} is returned.
                    json.put("request", demoJson);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return json;
        }

        @Override
        public EswsPaymentEapi19.EswsPaymentProcessResult createResult(EswsContext EswsTask, TaskInterfaces.ITask request, JSONObject json) throws JSONException {
            return new EswsPaymentEapi19.EswsPaymentProcessResult(this, json);
        }

        @Override
        public EswsPaymentEapi19.EswsPaymentProcessResult createErrorResult(EswsContext EswsTask, TaskInterfaces.ITask request, TaskErrors.ITaskError error) {
            // Error results carry neither authentication data nor basket info.
            return new EswsPaymentEapi19.EswsPaymentProcessResult(this, error, null, null);
        }

        public static final ApiParcelCreator CREATOR = new ApiParcelCreator() {
            @Override
            public EswsPaymentEapi19.EswsPaymentProcessParam readFrom(ParcelReader in) {
                return new EswsPaymentEapi19.EswsPaymentProcessParam(in);
            }

            @Override
            public EswsPaymentEapi19.EswsPaymentProcessParam[] newArray(int size) {
                return new EswsPaymentEapi19.EswsPaymentProcessParam[size];
            }
        };

        @Override
        public void save(ApiDataWriter dataWriter, int flags) {
            dataWriter.write(basketId);
            // Writes basketId, then the nested object through its own save. The reader restores
            // them in that order, using FingerprintData.CREATOR for the second.
            dataWriter.write(fingerprintData, flags);
        }

        public EswsPaymentProcessParam(ParcelReader dataReader) {
            basketId = dataReader.readString();
            fingerprintData = (EswsPaymentEapi19.FingerprintData) dataReader.readObject(EswsPaymentEapi19.FingerprintData.CREATOR);
        }
    }

    /**
     * Result of processPayment. It holds optional challenge data and the basket state from the
     * response, both filled only on valid results.
     */
    @Keep
    public static class EswsPaymentProcessResult extends EswsBase.EswsResult<EswsPaymentEapi19.EswsPaymentProcessParam> {

        private final EswsPaymentEapi19.AuthenticateData authenticateData;
        private final EswsBasket.EswsGetBasketInfo basketInfo;

        public EswsPaymentProcessResult(EswsPaymentEapi19.EswsPaymentProcessParam eswsParam, JSONObject json) throws JSONException {
            super(eswsParam, json);
            if (isValidResult()) {
                // The key must exist or getString throws. Android's org.json turns a JSON null
                // into the text "null", which this check treats as absent, and any other value
                // goes to getJSONObject. So {"authenticateData": null, "basket": {...}} gives a
                // null authenticateData and a parsed basket.
                if (!json.getString("authenticateData").equals("null")) {
                    authenticateData = new EswsPaymentEapi19.AuthenticateData(json.getJSONObject("authenticateData"));
                } else {
                    authenticateData = null;
                }
                // Same rule for "basket": the key is required, a JSON null gives null, and an
                // object is parsed by EswsBasket.EswsGetBasketInfo.
                if (!json.getString("basket").equals("null")) {
                    basketInfo = new EswsBasket.EswsGetBasketInfo(json.getJSONObject("basket"));
                } else {
                    basketInfo = null;
                }
            } else {
                // Invalid results read neither key, so those keys need not be present.
                authenticateData = null;
                basketInfo = null;
            }
        }

        /**
         * createErrorResult calls this with null for both objects.
         */
        public EswsPaymentProcessResult(EswsPaymentEapi19.EswsPaymentProcessParam eswsParam, TaskErrors.ITaskError error, EswsPaymentEapi19.AuthenticateData authenticateData, EswsBasket.EswsGetBasketInfo basketInfo) {
            super(eswsParam, error);
            this.authenticateData = authenticateData;
            this.basketInfo = basketInfo;
        }

        /**
         * Nastaveno pouze pokud je {@link #isValidResult()} true.
         */
        public EswsPaymentEapi19.AuthenticateData getAuthenticateData() {
            return authenticateData;
        }

        /**
         * Nastaveno pouze pokud je {@link #isValidResult()} true.
         */
        public EswsBasket.EswsGetBasketInfo getBasketInfo() {
            return basketInfo;
        }

        public static final ApiParcelCreator CREATOR = new ApiParcelCreator() {
            @Override
            public EswsPaymentEapi19.EswsPaymentProcessResult readFrom(ParcelReader in) {
                return new EswsPaymentEapi19.EswsPaymentProcessResult(in);
            }

            @Override
            public EswsPaymentEapi19.EswsPaymentProcessResult[] newArray(int size) {
                return new EswsPaymentEapi19.EswsPaymentProcessResult[size];
            }
        };

        @Override
        public void save(ApiDataWriter dataWriter, int flags) {
            super.save(dataWriter, flags);
            // For valid results both objects are written, authenticateData first. The reader below
            // checks the same flag and reads them in the same order.
            if (isValidResult()) {
                dataWriter.write(authenticateData, flags);
                dataWriter.write(basketInfo, flags);
            }
        }

        public EswsPaymentProcessResult(ParcelReader dataReader) {
            super(dataReader);
            if (isValidResult()) {
                authenticateData = (EswsPaymentEapi19.AuthenticateData) dataReader.readObject(EswsPaymentEapi19.AuthenticateData.CREATOR);
                basketInfo = (EswsBasket.EswsGetBasketInfo) dataReader.readObject(EswsBasket.EswsGetBasketInfo.CREATOR);
            } else {
                authenticateData = null;
                basketInfo = null;
            }
        }
    }

    /**
     * Nests SdkFingerprintData under "sdk", the same layout EswsPaymentProcessParam uses in its
     * request body.
     */
    @Keep
    public static class FingerprintData extends ApiBase.ApiParcelable {

        private final EswsPaymentEapi19.SdkFingerprintData sdkFingerprintData;

        public FingerprintData(EswsPaymentEapi19.SdkFingerprintData sdkFingerprintData) {
            this.sdkFingerprintData = sdkFingerprintData;
        }

        public EswsPaymentEapi19.SdkFingerprintData getSdkFingerprintData() {
            return sdkFingerprintData;
        }

        public static final ApiParcelCreator CREATOR = new ApiParcelCreator() {
            @Override
            public EswsPaymentEapi19.FingerprintData readFrom(ParcelReader in) {
                return new EswsPaymentEapi19.FingerprintData(in);
            }

            @Override
            public EswsPaymentEapi19.FingerprintData[] newArray(int size) {
                return new EswsPaymentEapi19.FingerprintData[size];
            }
        };

        @Override
        public void save(ApiDataWriter dataWriter, int flags) {
            dataWriter.write(sdkFingerprintData, flags);
        }

        public FingerprintData(ParcelReader dataReader) {
            sdkFingerprintData = (EswsPaymentEapi19.SdkFingerprintData) dataReader.readObject(EswsPaymentEapi19.SdkFingerprintData.CREATOR);
        }

        /**
         * Requires an "sdk" object, whose fields SdkFingerprintData then parses.
         */
        public FingerprintData(JSONObject json) throws JSONException {
            sdkFingerprintData = new EswsPaymentEapi19.SdkFingerprintData(
                    json.getJSONObject("sdk")
            );
        }

    }

    /**
     * Challenge identifiers from the authenticate block: three id and reference strings plus a
     * signed content string.
     */
    @Keep
    public static class SdkChallengeData extends ApiBase.ApiParcelable {

        private final String threeDSServerTransId;
        private final String acsReferenceNumber;
        private final String acsTransId;
        private final String acsSignedContent;

        public SdkChallengeData(String threeDSServerTransId, String acsReferenceNumber, String acsTransId, String acsSignedContent) {
            this.threeDSServerTransId = threeDSServerTransId;
            this.acsReferenceNumber = acsReferenceNumber;
            this.acsTransId = acsTransId;
            this.acsSignedContent = acsSignedContent;
        }

        public String getAcsReferenceNumber() {
            return acsReferenceNumber;
        }

        public String getAcsSignedContent() {
            return acsSignedContent;
        }

        public String getAcsTransId() {
            return acsTransId;
        }

        public String getThreeDSServerTransId() {
            return threeDSServerTransId;
        }

        public static final ApiParcelCreator CREATOR = new ApiParcelCreator() {
            @Override
            public EswsPaymentEapi19.SdkChallengeData readFrom(ParcelReader in) {
                return new EswsPaymentEapi19.SdkChallengeData(in);
            }

            @Override
            public EswsPaymentEapi19.SdkChallengeData[] newArray(int size) {
                return new EswsPaymentEapi19.SdkChallengeData[size];
            }
        };

        @Override
        public void save(ApiDataWriter dataWriter, int flags) {
            // The write order is threeDSServerTransId, acsReferenceNumber, acsTransId,
            // acsSignedContent. The ParcelReader constructor must follow this order, not the order
            // the getters are declared in.
            dataWriter.write(threeDSServerTransId);
            dataWriter.write(acsReferenceNumber);
            dataWriter.write(acsTransId);
            dataWriter.write(acsSignedContent);
        }

        public SdkChallengeData(ParcelReader dataReader) {
            threeDSServerTransId = dataReader.readString();
            acsReferenceNumber = dataReader.readString();
            acsTransId = dataReader.readString();
            acsSignedContent = dataReader.readString();
        }

        /**
         * All four keys are required. A missing one throws JSONException, which fails
         * AuthenticateData and the enclosing process result.
         */
        public SdkChallengeData(JSONObject json) throws JSONException {
            threeDSServerTransId = json.getString("threeDSServerTransId");
            acsReferenceNumber = json.getString("acsReferenceNumber");
            acsTransId = json.getString("acsTransId");
            acsSignedContent = json.getString("acsSignedContent");
        }

    }

    /**
     * Fingerprint values sent with processPayment. The JSON constructor reads the key "appID" that
     * EswsPaymentProcessParam writes, or "appId" when "appID" is absent.
     */
    @Keep
    public static class SdkFingerprintData extends ApiBase.ApiParcelable {

        private final String appID;
        private final String encData;
        private final String ephemPubKey;
        /**
         * The only int field. It is written with write(int) and read with readInt, so its fourth
         * position must stay the same in save and in the reader.
         */
        private final int maxTimeout;
        private final String referenceNumber;
        private final String transID;

        public SdkFingerprintData(String appID, String encData, String ephemPubKey, int maxTimeout, String referenceNumber, String transID) {
            this.appID = appID;
            this.encData = encData;
            this.ephemPubKey = ephemPubKey;
            this.maxTimeout = maxTimeout;
            this.referenceNumber = referenceNumber;
            this.transID = transID;
        }

        public String getAppID() {
            return appID;
        }

        public String getEncData() {
            return encData;
        }

        public String getEphemPubKey() {
            return ephemPubKey;
        }

        public int getMaxTimeout() {
            return maxTimeout;
        }

        public String getReferenceNumber() {
            return referenceNumber;
        }

        public String getTransID() {
            return transID;
        }

        public static final ApiParcelCreator CREATOR = new ApiParcelCreator() {
            @Override
            public EswsPaymentEapi19.SdkFingerprintData readFrom(ParcelReader in) {
                return new EswsPaymentEapi19.SdkFingerprintData(in);
            }

            @Override
            public EswsPaymentEapi19.SdkFingerprintData[] newArray(int size) {
                return new EswsPaymentEapi19.SdkFingerprintData[size];
            }
        };

        @Override
        public void save(ApiDataWriter dataWriter, int flags) {
            dataWriter.write(appID);
            dataWriter.write(encData);
            dataWriter.write(ephemPubKey);
            dataWriter.write(maxTimeout);
            dataWriter.write(referenceNumber);
            dataWriter.write(transID);
        }

        public SdkFingerprintData(ParcelReader dataReader) {
            appID = dataReader.readString();
            encData = dataReader.readString();
            ephemPubKey = dataReader.readString();
            maxTimeout = dataReader.readInt();
            referenceNumber = dataReader.readString();
            transID = dataReader.readString();
        }

        public SdkFingerprintData(JSONObject json) throws JSONException {
            // When both keys exist, "appID" wins. When neither exists, getString("appId") throws
            // JSONException.
            appID = json.has("appID") ? json.getString("appID") : json.getString("appId");
            encData = json.getString("encData");
            ephemPubKey = json.getString("ephemPubKey");
            // getInt throws JSONException when "maxTimeout" is missing or cannot be read as a
            // number.
            maxTimeout = json.getInt("maxTimeout");
            referenceNumber = json.getString("referenceNumber");
            transID = json.getString("transID");
        }

    }

    /**
     * Directory server, scheme and message version strings read from the init response's
     * "sdkFingerprintData" object. Unlike the other value classes, it has no constructor taking
     * plain values, so it is built only from JSON or a parcel.
     */
    @Keep
    public static class SdkFingerprintRequestData extends ApiBase.ApiParcelable {

        private final String directoryServerId;
        private final String schemeId;
        private final String messageVersion;

        /**
         * All three keys are required; a missing one throws JSONException out of
         * DeviceFingerprintRequest's constructor.
         */
        public SdkFingerprintRequestData(JSONObject json) throws JSONException {
            directoryServerId = json.getString("directoryServerId");
            schemeId = json.getString("schemeId");
            messageVersion = json.getString("messageVersion");
        }

        public static final ApiParcelCreator CREATOR = new ApiParcelCreator() {
            @Override
            public EswsPaymentEapi19.SdkFingerprintRequestData readFrom(ParcelReader in) {
                return new EswsPaymentEapi19.SdkFingerprintRequestData(in);
            }

            @Override
            public EswsPaymentEapi19.SdkFingerprintRequestData[] newArray(int size) {
                return new EswsPaymentEapi19.SdkFingerprintRequestData[size];
            }
        };

        public String getDirectoryServerId() {
            return directoryServerId;
        }

        public String getMessageVersion() {
            return messageVersion;
        }

        public String getSchemeId() {
            return schemeId;
        }

        @Override
        public void save(ApiDataWriter dataWriter, int flags) {
            // The write order is directoryServerId, schemeId, messageVersion, matching the reader
            // below. The getters being declared in another order has no effect.
            dataWriter.write(directoryServerId);
            dataWriter.write(schemeId);
            dataWriter.write(messageVersion);
        }

        public SdkFingerprintRequestData(ParcelReader dataReader) {
            directoryServerId = dataReader.readString();
            schemeId = dataReader.readString();
            messageVersion = dataReader.readString();
        }
    }
}
