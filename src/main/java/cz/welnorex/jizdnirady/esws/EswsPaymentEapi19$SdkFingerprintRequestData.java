package cz.welnorex.jizdnirady.esws;

import androidx.annotation.Keep;

import apidata.ApiDataWriter;
import apidata.ApiParcelCreator;
import apidata.ParcelReader;

import cz.welnorex.jizdnirady.lib.base.ApiBase$ApiParcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Directory server, scheme and message version sent by the server. This type is built only from
 * JSON or a parcel, with no field-by-field constructor.
 */
@Keep
public class EswsPaymentEapi19$SdkFingerprintRequestData extends ApiBase$ApiParcelable {

    private final String directoryServerId;
    private final String schemeId;
    private final String messageVersion;

    /**
     * All three keys are required, and a missing one throws JSONException.
     */
    public EswsPaymentEapi19$SdkFingerprintRequestData(JSONObject json) throws JSONException {
        directoryServerId = json.getString("directoryServerId");
        schemeId = json.getString("schemeId");
        messageVersion = json.getString("messageVersion");
    }

    public static final ApiParcelCreator CREATOR = new ApiParcelCreator() {
        @Override
        public EswsPaymentEapi19$SdkFingerprintRequestData readFrom(ParcelReader in) {
            return new EswsPaymentEapi19$SdkFingerprintRequestData(in);
        }

        @Override
        public EswsPaymentEapi19$SdkFingerprintRequestData[] newArray(int size) {
            return new EswsPaymentEapi19$SdkFingerprintRequestData[size];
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

    /**
     * The order directoryServerId, schemeId, messageVersion must match the ParcelReader
     * constructor. The getters list them in a different order.
     */
    @Override
    public void save(ApiDataWriter dataWriter, int flags) {
        dataWriter.write(directoryServerId);
        dataWriter.write(schemeId);
        dataWriter.write(messageVersion);
    }

    public EswsPaymentEapi19$SdkFingerprintRequestData(ParcelReader dataReader) {
        directoryServerId = dataReader.readString();
        schemeId = dataReader.readString();
        messageVersion = dataReader.readString();
    }
}
