package cz.welnorex.jizdnirady.esws;

import json.JsonHelper;
import cz.welnorex.jizdnirady.lib.base.ApiBase$ApiParcelable;
import parcel.ParcelCreator;
import parcel.ParcelReader;
import parcel.ParcelWriter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An image reference for a vehicle background schema: a string id and an integer imageType.
 */
public class EswsTicket$EswsTicketVehicleBgSchemaImageInfo extends ApiBase$ApiParcelable {
    public static final ParcelCreator CREATOR = new EswsParcelCreator(13);
    private final String id;
    private final int imageType;

    public EswsTicket$EswsTicketVehicleBgSchemaImageInfo(ParcelReader parcelReader) {
        this.id = parcelReader.readString();
        this.imageType = parcelReader.readInt();
    }

    /**
     * A missing id is handled by JsonHelper, while a missing imageType reads as 0.
     */
    public EswsTicket$EswsTicketVehicleBgSchemaImageInfo(JSONObject object) {
        this.id = JsonHelper.optString("id", object);
        this.imageType = object.optInt("imageType");
    }

    public JSONObject createJSON() throws JSONException {
        JSONObject object = new JSONObject();
        object.put("id", this.id);
        object.put("imageType", this.imageType);
        return object;
    }

    public String getId() {
        return this.id;
    }

    public int getImageType() {
        return this.imageType;
    }

    /**
     * The write order, id then imageType, must match the parcel constructor.
     */
    @Override
    public void save(ParcelWriter parcelWriter, int i) {
        parcelWriter.write(this.id);
        parcelWriter.write(this.imageType);
    }
}
