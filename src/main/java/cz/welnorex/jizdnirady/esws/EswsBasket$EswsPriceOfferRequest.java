package cz.welnorex.jizdnirady.esws;

import cz.welnorex.jizdnirady.lib.base.ApiBase$ApiParcelable;

import org.json.JSONException;
import org.json.JSONObject;

import parcel.ParcelCreator;
import parcel.ParcelReader;
import parcel.ParcelWriter;

public class EswsBasket$EswsPriceOfferRequest extends ApiBase$ApiParcelable {

    private final String alternativeOfferId;

    /**
     * The value is stored as given, with no check for null or blank.
     */
    public EswsBasket$EswsPriceOfferRequest(String alternativeOfferId) {
        this.alternativeOfferId = alternativeOfferId;
    }

    public String getAlternativeOfferId() {
        return this.alternativeOfferId;
    }

    public JSONObject createJSON() throws JSONException {
        JSONObject json = new JSONObject();
        // The key is "alternativeOfferID" with an upper-case ID, unlike the field name. The JSON
        // constructor reads the same key.
        json.put("alternativeOfferID", this.alternativeOfferId);
        return json;
    }

    public static final ParcelCreator CREATOR = new EswsCreatorsProfile(7);

    @Override
    public void save(ParcelWriter writer, int flags) {
        writer.write(this.alternativeOfferId);
    }

    public EswsBasket$EswsPriceOfferRequest(ParcelReader reader) {
        this.alternativeOfferId = reader.readString();
    }

    public EswsBasket$EswsPriceOfferRequest(JSONObject json) {
        // optString does not throw when the key is missing, unlike getString.
        this.alternativeOfferId = json.optString("alternativeOfferID");
    }
}
