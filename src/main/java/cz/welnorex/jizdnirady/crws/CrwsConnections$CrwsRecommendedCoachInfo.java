package cz.welnorex.jizdnirady.crws;

import cz.welnorex.jizdnirady.lib.base.ApiBase$ApiParcelable;

import json.JsonHelper;

import org.json.JSONException;
import org.json.JSONObject;

import parcel.ParcelCreator;
import parcel.ParcelReader;
import parcel.ParcelWriter;

/**
 * Recommended coach info, made of a coaches string, a count and a rev flag.
 */
public class CrwsConnections$CrwsRecommendedCoachInfo extends ApiBase$ApiParcelable {
    public static final ParcelCreator CREATOR = new CrwsParcelCreator(15);
    private final String coaches;
    private final int count;
    private final boolean rev;

    public CrwsConnections$CrwsRecommendedCoachInfo(JSONObject json) {
        this.coaches = JsonHelper.getString("coaches", json);
        // If count is missing it becomes 0, and if rev is missing it becomes false.
        this.count = json.optInt("count");
        this.rev = json.optBoolean("rev");
    }

    public JSONObject createJSON() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("coaches", this.coaches);
        json.put("count", this.count);
        json.put("rev", this.rev);
        return json;
    }

    public String getCoaches() {
        return this.coaches;
    }

    public int getCount() {
        return this.count;
    }

    public boolean isRev() {
        return this.rev;
    }

    @Override
    public void save(ParcelWriter parcelWriter, int i) {
        parcelWriter.write(this.coaches);
        parcelWriter.write(this.count);
        parcelWriter.write(this.rev);
    }

    public CrwsConnections$CrwsRecommendedCoachInfo(ParcelReader parcelReader) {
        this.coaches = parcelReader.readString();
        this.count = parcelReader.readInt();
        this.rev = parcelReader.readBoolean();
    }
}
