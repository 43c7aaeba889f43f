package cz.welnorex.jizdnirady.esws;

import androidx.annotation.Keep;

import apidata.ApiDataWriter;
import apidata.ApiParcelCreator;
import apidata.ParcelReader;

import cz.welnorex.jizdnirady.lib.base.ApiBase$ApiParcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fingerprint request parsed from the "fingerprint" object of the initPayment response. The parcel
 * order is browserUrl, then the nested data.
 */
@Keep
public class EswsPaymentEapi19$DeviceFingerprintRequest extends ApiBase$ApiParcelable {

    private final String browserUrl;
    private final EswsPaymentEapi19$SdkFingerprintRequestData sdkFingerprintRequestData;

    /**
     * "browserUrl" and the "sdkFingerprintData" object are both required, and either one missing
     * throws JSONException. The nested object is parsed as request data, not as
     * SdkFingerprintData.
     */
    public EswsPaymentEapi19$DeviceFingerprintRequest(JSONObject json) throws JSONException {
        browserUrl = json.getString("browserUrl");
        sdkFingerprintRequestData = new EswsPaymentEapi19$SdkFingerprintRequestData(
                json.getJSONObject("sdkFingerprintData")
        );
    }

    public String getBrowserUrl() {
        return browserUrl;
    }

    public EswsPaymentEapi19$SdkFingerprintRequestData getSdkFingerprintData() {
        return sdkFingerprintRequestData;
    }

    public static final ApiParcelCreator CREATOR = new ApiParcelCreator() {
        @Override
        public EswsPaymentEapi19$DeviceFingerprintRequest readFrom(ParcelReader in) {
            return new EswsPaymentEapi19$DeviceFingerprintRequest(in);
        }

        @Override
        public EswsPaymentEapi19$DeviceFingerprintRequest[] newArray(int size) {
            return new EswsPaymentEapi19$DeviceFingerprintRequest[size];
        }
    };

    @Override
    public void save(ApiDataWriter dataWriter, int flags) {
        dataWriter.write(browserUrl);
        dataWriter.write(sdkFingerprintRequestData, flags);
    }

    /**
     * Reads in the same order that save writes.
     */
    public EswsPaymentEapi19$DeviceFingerprintRequest(ParcelReader dataReader) {
        browserUrl = dataReader.readString();
        sdkFingerprintRequestData = (EswsPaymentEapi19$SdkFingerprintRequestData) dataReader.readObject(EswsPaymentEapi19$SdkFingerprintRequestData.CREATOR);
    }

}
