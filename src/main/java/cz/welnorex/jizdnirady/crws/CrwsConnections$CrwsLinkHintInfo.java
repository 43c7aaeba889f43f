package cz.welnorex.jizdnirady.crws;

import cz.welnorex.jizdnirady.lib.base.ApiBase$ApiParcelable;

import json.JsonHelper;

import org.json.JSONException;
import org.json.JSONObject;

import parcel.ParcelCreator;
import parcel.ParcelReader;
import parcel.ParcelWriter;

/**
 * Holds the hint, desc and fullDesc strings for a link, and carries them both as JSON and as a
 * parcel.
 */
public class CrwsConnections$CrwsLinkHintInfo extends ApiBase$ApiParcelable {
    public static final ParcelCreator CREATOR = new CrwsParcelCreator(9);
    private final String desc;
    private final String fullDesc;
    private final String hint;

    public CrwsConnections$CrwsLinkHintInfo(JSONObject json) {
        this.hint = JsonHelper.getString("hint", json);
        this.desc = JsonHelper.getString("desc", json);
        this.fullDesc = JsonHelper.getString("fullDesc", json);
    }

    public JSONObject createJSON() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("hint", this.hint);
        json.put("desc", this.desc);
        json.put("fullDesc", this.fullDesc);
        return json;
    }

    public String getDesc() {
        return this.desc;
    }

    public String getFullDesc() {
        return this.fullDesc;
    }

    public String getHint() {
        return this.hint;
    }

    @Override
    public void save(ParcelWriter parcelWriter, int i) {
        parcelWriter.write(this.hint);
        parcelWriter.write(this.desc);
        parcelWriter.write(this.fullDesc);
    }

    /**
     * True when desc or fullDesc is non-empty. Both must be non-null, because isEmpty on a null
     * reference throws NullPointerException.
     */
    public boolean shouldOpenTransferDescriptionActivity() {
        return (this.desc.isEmpty() && this.fullDesc.isEmpty()) ? false : true;
    }

    public CrwsConnections$CrwsLinkHintInfo(ParcelReader parcelReader) {
        this.hint = parcelReader.readString();
        this.desc = parcelReader.readString();
        this.fullDesc = parcelReader.readString();
    }
}
