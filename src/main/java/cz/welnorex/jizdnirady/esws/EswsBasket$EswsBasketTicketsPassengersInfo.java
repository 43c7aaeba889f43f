package cz.welnorex.jizdnirady.esws;

import cz.welnorex.jizdnirady.lib.base.ApiBase$ApiParcelable;

import org.json.JSONException;
import org.json.JSONObject;

import json.JsonHelper;
import parcel.ParcelCreator;
import parcel.ParcelReader;
import parcel.ParcelWriter;

/**
 * A passenger on a ticket: name and phone only.
 */
public class EswsBasket$EswsBasketTicketsPassengersInfo extends ApiBase$ApiParcelable {
    public static final ParcelCreator CREATOR = new ParcelCreatorFactory(16);
    private final String name;
    private final String phone;

    public EswsBasket$EswsBasketTicketsPassengersInfo(JSONObject jSONObject) {
        this.name = JsonHelper.getString("name", jSONObject);
        this.phone = JsonHelper.getString("phone", jSONObject);
    }

    public JSONObject createJSON() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("name", this.name);
        jsonObject.put("phone", this.phone);
        return jsonObject;
    }

    public String getName() {
        return this.name;
    }

    public String getPhone() {
        return this.phone;
    }

    @Override
    public void save(ParcelWriter parcelWriter, int i) {
        // The order must match the ParcelReader constructor: name first, then phone.
        parcelWriter.write(this.name);
        parcelWriter.write(this.phone);
    }

    // copies the first argument; the second one is not used
    public EswsBasket$EswsBasketTicketsPassengersInfo(EswsBasket$EswsBasketTicketsPassengersInfo source,
            EswsBasket$EswsBasketTicketsPassengersInfo other) {
        // Strings are immutable, so sharing them with source is a full copy.
        this.name = source.name;
        this.phone = source.phone;
    }

    public EswsBasket$EswsBasketTicketsPassengersInfo(ParcelReader parcelReader) {
        this.name = parcelReader.readString();
        this.phone = parcelReader.readString();
    }

}
