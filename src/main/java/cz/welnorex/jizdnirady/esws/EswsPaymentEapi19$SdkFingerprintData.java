package cz.welnorex.jizdnirady.esws;

import androidx.annotation.Keep;

import apidata.ApiDataWriter;
import apidata.ApiParcelCreator;
import apidata.ParcelReader;

import cz.welnorex.jizdnirady.lib.base.ApiBase$ApiParcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fingerprint values sent with processPayment. The JSON constructor reads the key "appId", while
 * EswsPaymentProcessParam writes "appID".
 */
@Keep
public class EswsPaymentEapi19$SdkFingerprintData extends ApiBase$ApiParcelable {

    private final String appID;
    private final String encData;
    private final String ephemPubKey;
    private final int maxTimeout;
    private final String referenceNumber;
    private final String transID;

    public EswsPaymentEapi19$SdkFingerprintData(String appID, String encData, String ephemPubKey, int maxTimeout, String referenceNumber, String transID) {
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
        public EswsPaymentEapi19$SdkFingerprintData readFrom(ParcelReader in) {
            return new EswsPaymentEapi19$SdkFingerprintData(in);
        }

        @Override
        public EswsPaymentEapi19$SdkFingerprintData[] newArray(int size) {
            return new EswsPaymentEapi19$SdkFingerprintData[size];
        }
    };

    /**
     * maxTimeout is written as an int in fourth place among strings. The ParcelReader constructor
     * must call readInt at that same position, or every later field shifts.
     */
    @Override
    public void save(ApiDataWriter dataWriter, int flags) {
        dataWriter.write(appID);
        dataWriter.write(encData);
        dataWriter.write(ephemPubKey);
        dataWriter.write(maxTimeout);
        dataWriter.write(referenceNumber);
        dataWriter.write(transID);
    }

    public EswsPaymentEapi19$SdkFingerprintData(ParcelReader dataReader) {
        appID = dataReader.readString();
        encData = dataReader.readString();
        ephemPubKey = dataReader.readString();
        maxTimeout = dataReader.readInt();
        referenceNumber = dataReader.readString();
        transID = dataReader.readString();
    }

    /**
     * getInt accepts a number or a numeric string: "30" gives 30. Non-numeric text throws
     * JSONException.
     */
    public EswsPaymentEapi19$SdkFingerprintData(JSONObject json) throws JSONException {
        appID = json.getString("appId");
        encData = json.getString("encData");
        ephemPubKey = json.getString("ephemPubKey");
        maxTimeout = json.getInt("maxTimeout");
        referenceNumber = json.getString("referenceNumber");
        transID = json.getString("transID");
    }

}
