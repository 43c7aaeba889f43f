package cz.welnorex.jizdnirady.esws;

import androidx.annotation.Keep;

import apidata.ApiDataWriter;
import apidata.ApiParcelCreator;
import apidata.ParcelReader;

import cz.welnorex.jizdnirady.lib.base.ApiBase$ApiParcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The challenge identifiers and signed content from "sdkChallengeData". All four are strings, and
 * none is checked for emptiness.
 */
@Keep
public class EswsPaymentEapi19$SdkChallengeData extends ApiBase$ApiParcelable {

    private final String threeDSServerTransId;
    private final String acsReferenceNumber;
    private final String acsTransId;
    private final String acsSignedContent;

    public EswsPaymentEapi19$SdkChallengeData(String threeDSServerTransId, String acsReferenceNumber, String acsTransId, String acsSignedContent) {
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
        public EswsPaymentEapi19$SdkChallengeData readFrom(ParcelReader in) {
            return new EswsPaymentEapi19$SdkChallengeData(in);
        }

        @Override
        public EswsPaymentEapi19$SdkChallengeData[] newArray(int size) {
            return new EswsPaymentEapi19$SdkChallengeData[size];
        }
    };

    /**
     * Parcel order is threeDSServerTransId, acsReferenceNumber, acsTransId, acsSignedContent. The
     * ParcelReader constructor must use this order, which differs from the order of the getters.
     */
    @Override
    public void save(ApiDataWriter dataWriter, int flags) {
        dataWriter.write(threeDSServerTransId);
        dataWriter.write(acsReferenceNumber);
        dataWriter.write(acsTransId);
        dataWriter.write(acsSignedContent);
    }

    public EswsPaymentEapi19$SdkChallengeData(ParcelReader dataReader) {
        threeDSServerTransId = dataReader.readString();
        acsReferenceNumber = dataReader.readString();
        acsTransId = dataReader.readString();
        acsSignedContent = dataReader.readString();
    }

    /**
     * Every key is required, and a missing one throws JSONException. A JSON null is stored as the
     * string "null".
     */
    public EswsPaymentEapi19$SdkChallengeData(JSONObject json) throws JSONException {
        threeDSServerTransId = json.getString("threeDSServerTransId");
        acsReferenceNumber = json.getString("acsReferenceNumber");
        acsTransId = json.getString("acsTransId");
        acsSignedContent = json.getString("acsSignedContent");
    }

}
