/*
 * Holds one remark as a numeric type and a text, read from server JSON or a parcel and written
 * back by createJSON or save. Other classes select remarks by testing the type against exact
 * values or a bit flag.
 */
package cz.welnorex.jizdnirady.crws;

import apidata.ParcelCreator;
import apidata.ParcelReader;
import apidata.ParcelWriter;
import cz.welnorex.jizdnirady.lib.base.ApiBase$ApiParcelable;
import jsonutil.JsonHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class CrwsTrains$CrwsRemarkInfo extends ApiBase$ApiParcelable {
    public static final ParcelCreator CREATOR = new CrwsParcelCreator(22);
    private final int type;
    private final String text;

    public CrwsTrains$CrwsRemarkInfo(final JSONObject json) {
        // A missing type reads as 0. That fails the beeper flag test and the exact type matches
        // used for the ids line and the aux description.
        this.type = json.optInt("type");
        this.text = JsonHelper.getString("text", json);
    }

    public JSONObject createJSON() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("type", this.type);
        json.put("text", this.text);
        return json;
    }

    public String getText() {
        return this.text;
    }

    public int getType() {
        return this.type;
    }

    @Override
    public void save(final ParcelWriter writer, final int flags) {
        writer.write(this.type);
        writer.write(this.text);
    }

    /**
     * Reads fields in the order save writes them: the int type first, then the text.
     */
    public CrwsTrains$CrwsRemarkInfo(final ParcelReader reader) {
        this.type = reader.readInt();
        this.text = reader.readString();
    }
}
