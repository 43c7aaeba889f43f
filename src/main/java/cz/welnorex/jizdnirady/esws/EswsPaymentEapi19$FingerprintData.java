package cz.welnorex.jizdnirady.esws;

import androidx.annotation.Keep;

import apidata.ApiDataWriter;
import apidata.ApiParcelCreator;
import apidata.ParcelReader;

import cz.welnorex.jizdnirady.lib.base.ApiBase$ApiParcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wraps the SDK fingerprint that EswsPaymentProcessParam sends under "fingerprintData" / "sdk".
 */
@Keep
public class EswsPaymentEapi19$FingerprintData extends ApiBase$ApiParcelable {

    private final EswsPaymentEapi19$SdkFingerprintData sdkFingerprintData;

    public EswsPaymentEapi19$FingerprintData(EswsPaymentEapi19$SdkFingerprintData sdkFingerprintData) {
        this.sdkFingerprintData = sdkFingerprintData;
    }

    public EswsPaymentEapi19$SdkFingerprintData getSdkFingerprintData() {
        return sdkFingerprintData;
    }

    public static final ApiParcelCreator CREATOR = new ApiParcelCreator() {
        @Override
        public EswsPaymentEapi19$FingerprintData readFrom(ParcelReader in) {
            return new EswsPaymentEapi19$FingerprintData(in);
        }

        @Override
        public EswsPaymentEapi19$FingerprintData[] newArray(int size) {
            return new EswsPaymentEapi19$FingerprintData[size];
        }
    };

    @Override
    public void save(ApiDataWriter dataWriter, int flags) {
        dataWriter.write(sdkFingerprintData, flags);
    }

    public EswsPaymentEapi19$FingerprintData(ParcelReader dataReader) {
        sdkFingerprintData = (EswsPaymentEapi19$SdkFingerprintData) dataReader.readObject(EswsPaymentEapi19$SdkFingerprintData.CREATOR);
    }

    /**
     * Reads the nested "sdk" object, the same key the process request writes, so it can parse that
     * request's "fingerprintData" object. A missing key throws JSONException.
     */
    public EswsPaymentEapi19$FingerprintData(JSONObject json) throws JSONException {
        sdkFingerprintData = new EswsPaymentEapi19$SdkFingerprintData(
                json.getJSONObject("sdk")
        );
    }

}
