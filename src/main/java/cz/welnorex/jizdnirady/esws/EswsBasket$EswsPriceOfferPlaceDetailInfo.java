package cz.welnorex.jizdnirady.esws;

import cz.welnorex.jizdnirady.lib.base.ApiBase$ApiParcelable;

import org.json.JSONException;
import org.json.JSONObject;

import json.JsonHelper;
import parcel.ParcelCreator;
import parcel.ParcelReader;
import parcel.ParcelWriter;

public class EswsBasket$EswsPriceOfferPlaceDetailInfo extends ApiBase$ApiParcelable {

    private final String header;
    private final String text;

    /**
     * Both keys are read through JsonHelper.getString. This constructor declares no JSONException.
     */
    public EswsBasket$EswsPriceOfferPlaceDetailInfo(JSONObject json) {
        this.header = JsonHelper.getString("header", json);
        this.text = JsonHelper.getString("text", json);
    }

    public String getHeader() {
        return this.header;
    }

    public String getText() {
        return this.text;
    }

    public JSONObject createJSON() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("header", this.header);
        json.put("text", this.text);
        return json;
    }

    public static final ParcelCreator CREATOR = new EswsCreatorsProfile(6);

    @Override
    public void save(ParcelWriter writer, int flags) {
        // header is written as required and text as optional. The reader must call readString and
        // then readOptString, in that order.
        writer.write(this.header);
        writer.writeOpt(this.text);
    }

    public EswsBasket$EswsPriceOfferPlaceDetailInfo(ParcelReader reader) {
        this.header = reader.readString();
        this.text = reader.readOptString();
    }
}
