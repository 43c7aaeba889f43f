/*
 * Holds three price strings for one subsection. They are read from JSON with optString, written
 * back under the same keys by createJSON, and saved to and read from a parcel in the same fixed
 * order.
 */
package cz.welnorex.jizdnirady.crws;

import core.ParcelCreator;
import core.ParcelReader;
import core.ParcelWriter;
import cz.welnorex.jizdnirady.lib.base.ApiBase$ApiParcelable;
import json.JsonHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class CrwsConnections$CrwsSubsectionPriceInfo extends ApiBase$ApiParcelable {
    public static final ParcelCreator CREATOR = new CrwsCreators(20);
    private final String price;
    private final String priceDest;
    private final String priceInfo;

    /**
     * Unlike createJSON, this constructor declares no JSONException, because each field goes
     * through JsonHelper.optString.
     */
    public CrwsConnections$CrwsSubsectionPriceInfo(JSONObject json) {
        price = JsonHelper.optString("price", json);
        priceDest = JsonHelper.optString("priceDest", json);
        priceInfo = JsonHelper.optString("priceInfo", json);
    }

    public JSONObject createJSON() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("price", price);
        json.put("priceDest", priceDest);
        json.put("priceInfo", priceInfo);
        return json;
    }

    public String getPrice() {
        return price;
    }

    public String getPriceDest() {
        return priceDest;
    }

    public String getPriceInfo() {
        return priceInfo;
    }

    @Override
    public void save(ParcelWriter parcelWriter, int n) {
        parcelWriter.write(price);
        parcelWriter.write(priceDest);
        parcelWriter.write(priceInfo);
    }

    public CrwsConnections$CrwsSubsectionPriceInfo(ParcelReader parcelReader) {
        price = parcelReader.readString();
        priceDest = parcelReader.readString();
        priceInfo = parcelReader.readString();
    }
}
