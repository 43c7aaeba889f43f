/*
 * Wraps one e-shop user id string, built from a value, a JSON object or a parcel. It goes back out
 * as JSON under the same "eshopUserId" key it is read from, or to a parcel as a single string.
 */
package cz.welnorex.jizdnirady.crws;

import cz.welnorex.jizdnirady.cpp.ParcelableCreator;
import cz.welnorex.jizdnirady.lib.base.ApiBase$ApiParcelable;

import json.JsonHelper;

import org.json.JSONException;
import org.json.JSONObject;

import parcel.ApiCreator;
import parcel.ParcelReader;
import parcel.ParcelWriter;

public class CrwsConnections$CrwsClientInfo extends ApiBase$ApiParcelable {

    private final String eshopUserId;

    public CrwsConnections$CrwsClientInfo(String eshopUserId) {
        this.eshopUserId = eshopUserId;
    }

    public CrwsConnections$CrwsClientInfo(JSONObject json) {
        eshopUserId = JsonHelper.getString("eshopUserId", json);
    }

    public JSONObject createJSON() throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put("eshopUserId", eshopUserId);
        return jo;
    }

    public String getEshopUserId() {
        return eshopUserId;
    }

    public static final ApiCreator CREATOR = new ParcelableCreator( 20);

    @Override
    public void save(ParcelWriter parcel, int flags) {
        parcel.write(eshopUserId);
    }

    /**
     * Reads back the single string that save writes.
     */
    public CrwsConnections$CrwsClientInfo(ParcelReader parcel) {
        eshopUserId = parcel.readString();
    }
}
