package cz.welnorex.jizdnirady.esws;

import cz.welnorex.jizdnirady.lib.base.ApiBase$ApiParcelable;

import org.json.JSONException;
import org.json.JSONObject;

import json.JsonHelper;
import parcel.ParcelCreator;
import parcel.ParcelReader;
import parcel.ParcelWriter;

/**
 * A background-schema image: an id and an image type.
 */
public class EswsBasket$EswsBasketOffersVehicleBgSchemaImageInfo
        extends ApiBase$ApiParcelable {
    public static final ParcelCreator CREATOR;
    private final String id;
    private final int imageType;

    static {
        CREATOR = new ParcelCreatorFactory(11);
    }

    public EswsBasket$EswsBasketOffersVehicleBgSchemaImageInfo(
            JSONObject jsonObject) {
        this.id = JsonHelper.getString("id", jsonObject);
        // Missing or non-numeric imageType reads as 0.
        this.imageType = jsonObject.optInt("imageType");
    }

    public JSONObject createJSON()
            throws JSONException {
        JSONObject json = new JSONObject();
        json.put("id", this.id);
        json.put("imageType", this.imageType);
        return json;
    }

    public String getId() {
        return this.id;
    }

    public int getImageType() {
        return this.imageType;
    }

    @Override
    public void save(ParcelWriter parcel, int flags) {
        // Field order here must match the ParcelReader constructor.
        parcel.write(this.id);
        parcel.write(this.imageType);
    }

    // copies the first argument; the second one is not used
    public EswsBasket$EswsBasketOffersVehicleBgSchemaImageInfo(
            EswsBasket$EswsBasketOffersVehicleBgSchemaImageInfo source,
            EswsBasket$EswsBasketOffersVehicleBgSchemaImageInfo other) {
        // Both fields are immutable values, so sharing them with source is enough for a copy.
        this.id = source.id;
        this.imageType = source.imageType;
    }

    public EswsBasket$EswsBasketOffersVehicleBgSchemaImageInfo(
            ParcelReader parcel) {
        this.id = parcel.readString();
        this.imageType = parcel.readInt();
    }
}
