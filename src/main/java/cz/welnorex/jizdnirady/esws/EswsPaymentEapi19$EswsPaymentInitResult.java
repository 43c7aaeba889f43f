package cz.welnorex.jizdnirady.esws;

import androidx.annotation.Keep;

import apidata.ApiDataWriter;
import apidata.ApiParcelCreator;
import apidata.ParcelReader;

import cz.welnorex.jizdnirady.lib.task.TaskErrors$ITaskError;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Result of initPayment. The fingerprint request is present only on a valid result whose body
 * holds a "fingerprint" object.
 */
@Keep
public class EswsPaymentEapi19$EswsPaymentInitResult extends EswsBase$EswsResult<EswsPaymentEapi19$EswsPaymentInitParam> {

    private final EswsPaymentEapi19$DeviceFingerprintRequest deviceFingerprintRequest;

    public EswsPaymentEapi19$EswsPaymentInitResult(EswsPaymentEapi19$EswsPaymentInitParam eswsParam, JSONObject json) throws JSONException {
        super(eswsParam, json);
        if (isValidResult()) {
            // optJSONObject returns null when "fingerprint" is absent or not an object, so neither
            // case throws here.
            deviceFingerprintRequest = json.optJSONObject("fingerprint") == null ? null : new EswsPaymentEapi19$DeviceFingerprintRequest(json.optJSONObject("fingerprint"));
        } else {
            deviceFingerprintRequest = null;
        }
    }

    public EswsPaymentEapi19$EswsPaymentInitResult(EswsPaymentEapi19$EswsPaymentInitParam eswsParam, TaskErrors$ITaskError error, EswsPaymentEapi19$DeviceFingerprintRequest deviceFingerprintRequest) {
        super(eswsParam, error);
        this.deviceFingerprintRequest = deviceFingerprintRequest;
    }

    /**
     * Nastaveno pouze pokud je {@link #isValidResult()} true a response obsahuje fingerprintové
     * data.
     */
    public EswsPaymentEapi19$DeviceFingerprintRequest getDeviceFingerprintRequest() {
        return deviceFingerprintRequest;
    }

    public static final ApiParcelCreator CREATOR = new ApiParcelCreator() {
        @Override
        public EswsPaymentEapi19$EswsPaymentInitResult readFrom(ParcelReader in) {
            return new EswsPaymentEapi19$EswsPaymentInitResult(in);
        }

        @Override
        public EswsPaymentEapi19$EswsPaymentInitResult[] newArray(int size) {
            return new EswsPaymentEapi19$EswsPaymentInitResult[size];
        }
    };

    /**
     * The fingerprint is written only for valid results. The ParcelReader constructor relies on
     * super restoring the same validity before it decides whether to read, so both checks must
     * stay identical.
     */
    @Override
    public void save(ApiDataWriter dataWriter, int flags) {
        super.save(dataWriter, flags);
        if (isValidResult()) {
            dataWriter.write(deviceFingerprintRequest, flags);
        }
    }

    public EswsPaymentEapi19$EswsPaymentInitResult(ParcelReader dataReader) {
        super(dataReader);
        if (isValidResult()) {
            deviceFingerprintRequest = (EswsPaymentEapi19$DeviceFingerprintRequest) dataReader.readObject(EswsPaymentEapi19$DeviceFingerprintRequest.CREATOR);
        } else {
            deviceFingerprintRequest = null;
        }
    }
}
