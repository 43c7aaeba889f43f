package cz.welnorex.jizdnirady.esws;

import androidx.annotation.Keep;

import apidata.ApiDataWriter;
import apidata.ApiParcelCreator;
import apidata.ParcelReader;

import cz.welnorex.jizdnirady.lib.task.TaskErrors$ITaskError;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Result of processPayment. Authenticate data and basket info are parsed only from a valid result,
 * and each may still be null.
 */
@Keep
public class EswsPaymentEapi19$EswsPaymentProcessResult extends EswsBase$EswsResult<EswsPaymentEapi19$EswsPaymentProcessParam> {

    private final EswsPaymentEapi19$AuthenticateData authenticateData;
    private final EswsBasket$EswsGetBasketInfo basketInfo;

    public EswsPaymentEapi19$EswsPaymentProcessResult(EswsPaymentEapi19$EswsPaymentProcessParam eswsParam, JSONObject json) throws JSONException {
        super(eswsParam, json);
        if (isValidResult()) {
            // Both keys must be present even on success, because getString throws JSONException on
            // a missing key. An explicit JSON null reads back as the string "null", and that is
            // how null is detected here. Any other non-object value makes getJSONObject throw.
            if (!json.getString("authenticateData").equals("null")) {
                authenticateData = new EswsPaymentEapi19$AuthenticateData(json.getJSONObject("authenticateData"));
            } else {
                authenticateData = null;
            }
            if (!json.getString("basket").equals("null")) {
                basketInfo = new EswsBasket$EswsGetBasketInfo(json.getJSONObject("basket"));
            } else {
                basketInfo = null;
            }
        } else {
            authenticateData = null;
            basketInfo = null;
        }
    }

    public EswsPaymentEapi19$EswsPaymentProcessResult(EswsPaymentEapi19$EswsPaymentProcessParam eswsParam, TaskErrors$ITaskError error, EswsPaymentEapi19$AuthenticateData authenticateData, EswsBasket$EswsGetBasketInfo basketInfo) {
        super(eswsParam, error);
        this.authenticateData = authenticateData;
        this.basketInfo = basketInfo;
    }

    /**
     * Nastaveno pouze pokud je {@link #isValidResult()} true.
     */
    public EswsPaymentEapi19$AuthenticateData getAuthenticateData() {
        return authenticateData;
    }

    /**
     * Nastaveno pouze pokud je {@link #isValidResult()} true.
     */
    public EswsBasket$EswsGetBasketInfo getBasketInfo() {
        return basketInfo;
    }

    public static final ApiParcelCreator CREATOR = new ApiParcelCreator() {
        @Override
        public EswsPaymentEapi19$EswsPaymentProcessResult readFrom(ParcelReader in) {
            return new EswsPaymentEapi19$EswsPaymentProcessResult(in);
        }

        @Override
        public EswsPaymentEapi19$EswsPaymentProcessResult[] newArray(int size) {
            return new EswsPaymentEapi19$EswsPaymentProcessResult[size];
        }
    };

    /**
     * Written only when valid, authenticateData first and basketInfo second. The ParcelReader
     * constructor reads them in that order under the same check.
     */
    @Override
    public void save(ApiDataWriter dataWriter, int flags) {
        super.save(dataWriter, flags);
        if (isValidResult()) {
            dataWriter.write(authenticateData, flags);
            dataWriter.write(basketInfo, flags);
        }
    }

    public EswsPaymentEapi19$EswsPaymentProcessResult(ParcelReader dataReader) {
        super(dataReader);
        if (isValidResult()) {
            authenticateData = (EswsPaymentEapi19$AuthenticateData) dataReader.readObject(EswsPaymentEapi19$AuthenticateData.CREATOR);
            basketInfo = (EswsBasket$EswsGetBasketInfo) dataReader.readObject(EswsBasket$EswsGetBasketInfo.CREATOR);
        } else {
            authenticateData = null;
            basketInfo = null;
        }
    }
}
