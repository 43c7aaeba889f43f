package cz.welnorex.jizdnirady.esws;

import androidx.annotation.Keep;

import apidata.ApiDataWriter;
import apidata.ApiParcelCreator;
import apidata.ParcelReader;

import cz.welnorex.jizdnirady.lib.base.ApiBase$ApiParcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wraps the challenge data that processPayment returns under "authenticateData". Its parcel form
 * is only the nested object, so save and the ParcelReader constructor must stay in step.
 */
@Keep
public class EswsPaymentEapi19$AuthenticateData extends ApiBase$ApiParcelable {

    private final EswsPaymentEapi19$SdkChallengeData sdkChallengeData;

    public EswsPaymentEapi19$AuthenticateData(EswsPaymentEapi19$SdkChallengeData sdkChallengeData) {
        this.sdkChallengeData = sdkChallengeData;
    }

    public EswsPaymentEapi19$SdkChallengeData getSdkChallengeData() {
        return sdkChallengeData;
    }

    public static final ApiParcelCreator CREATOR = new ApiParcelCreator() {
        @Override
        public EswsPaymentEapi19$AuthenticateData readFrom(ParcelReader in) {
            return new EswsPaymentEapi19$AuthenticateData(in);
        }

        @Override
        public EswsPaymentEapi19$AuthenticateData[] newArray(int size) {
            return new EswsPaymentEapi19$AuthenticateData[size];
        }
    };

    @Override
    public void save(ApiDataWriter dataWriter, int flags) {
        dataWriter.write(sdkChallengeData, flags);
    }

    public EswsPaymentEapi19$AuthenticateData(ParcelReader dataReader) {
        sdkChallengeData = (EswsPaymentEapi19$SdkChallengeData) dataReader.readObject(EswsPaymentEapi19$SdkChallengeData.CREATOR);
    }

    /**
     * Needs an "sdkChallengeData" object. If it is missing or not an object, this throws
     * JSONException.
     */
    public EswsPaymentEapi19$AuthenticateData(JSONObject json) throws JSONException {
        sdkChallengeData = new EswsPaymentEapi19$SdkChallengeData(
                json.getJSONObject("sdkChallengeData")
        );
    }

}
