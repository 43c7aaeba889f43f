package cz.welnorex.jizdnirady.esws;

import android.util.Base64;

import cz.welnorex.jizdnirady.lib.base.ApiBase$ApiParcelable;

import org.json.JSONException;
import org.json.JSONObject;

import json.JsonHelper;
import parcel.ParcelCreator;
import parcel.ParcelReader;
import parcel.ParcelWriter;

/**
 * A ticket attachment whose content is kept as raw bytes and exchanged as Base64 text in JSON.
 */
public class EswsBasket$EswsBasketTicketsAttachmentInfo
        extends ApiBase$ApiParcelable {
    public static final ParcelCreator CREATOR;
    private final String name;
    private final int type;
    private final byte[] content;

    static {
        CREATOR = new ParcelCreatorFactory(14);
    }

    public EswsBasket$EswsBasketTicketsAttachmentInfo(JSONObject jsonObject) {
        this.name = JsonHelper.getString("name", jsonObject);
        this.type = jsonObject.optInt("type");
        // Base64.decode throws IllegalArgumentException on malformed input, which fails the whole
        // constructor.
        this.content = Base64.decode(JsonHelper.getString("content", jsonObject), Base64.DEFAULT);
    }

    public JSONObject createJSON()
            throws JSONException {
        JSONObject json = new JSONObject();
        json.put("name", this.name);
        json.put("type", this.type);
        // DEFAULT encoding wraps lines, so the text written may differ from the text read even
        // though the bytes are equal.
        json.put("content", Base64.encodeToString(this.content, Base64.DEFAULT));
        return json;
    }

    /**
     * Encodes again on every call, so the internal byte array is never handed out; with DEFAULT
     * the result contains line breaks.
     */
    public String getContent() {
        return Base64.encodeToString(this.content, Base64.DEFAULT);
    }

    public String getName() {
        return this.name;
    }

    public int getType() {
        return this.type;
    }

    @Override
    public void save(ParcelWriter parcel, int flags) {
        parcel.write(this.name);
        parcel.write(this.type);
        // The parcel carries the raw bytes, not the Base64 text.
        parcel.write(this.content);
    }

    public EswsBasket$EswsBasketTicketsAttachmentInfo(
            ParcelReader parcel) {
        this.name = parcel.readString();
        this.type = parcel.readInt();
        this.content = parcel.readBytes();
    }
}
