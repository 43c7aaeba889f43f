package cz.welnorex.jizdnirady.esws;

import cz.welnorex.jizdnirady.lib.base.ApiBase$ApiParcelable;

import org.json.JSONException;
import org.json.JSONObject;

import json.JsonHelper;
import parcel.ParcelCreator;
import parcel.ParcelReader;
import parcel.ParcelWriter;

/**
 * One place, with its number, flags, class, rectangle (x, y, width, height) and info text.
 */
public class EswsBasket$EswsBasketOffersBgPlacesInfo extends ApiBase$ApiParcelable {
    public static final ParcelCreator CREATOR = new ParcelCreatorFactory(4);
    private final String classPlaces;
    private final float coorX;
    private final float coorY;
    private final int flags;
    private final float height;
    private final String info;
    private final int num;
    private final float width;

    public EswsBasket$EswsBasketOffersBgPlacesInfo(int num, int flags, String classPlaces, float coorX, float coorY, float width, float height, String info) {
        this.num = num;
        this.flags = flags;
        this.classPlaces = classPlaces;
        this.coorX = coorX;
        this.coorY = coorY;
        this.width = width;
        this.height = height;
        this.info = info;
    }

    /**
     * Keeps num, flags, class and info and takes the given title. The third argument is always 0,
     * and the fourth and fifth are always empty strings.
     */
    public EswsBasket$EswsBasketOffersPlacesDescInfo convertPlaceToPlaceDesc(String title) {
        return new EswsBasket$EswsBasketOffersPlacesDescInfo(this.num, this.flags, 0, "", "", title, this.classPlaces, this.info);
    }

    public EswsBasket$EswsBasketOffersBgPlacesInfo(JSONObject json) {
        // The number is read from key "desc", and createJSON writes it back under "desc".
        this.num = json.optInt("desc");
        this.flags = json.optInt("flags");
        this.classPlaces = JsonHelper.getString("class", json);
        // optDouble yields NaN for a missing key, so a missing coordinate or size becomes
        // Float.NaN, not 0.
        this.coorX = (float) json.optDouble("x");
        this.coorY = (float) json.optDouble("y");
        this.width = (float) json.optDouble("width");
        this.height = (float) json.optDouble("height");
        this.info = JsonHelper.getString("info", json);
    }

    public JSONObject createJSON() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("desc", this.num);
        json.put("flags", this.flags);
        json.put("class", this.classPlaces);
        // Floats widen to double here. A NaN from a missing value makes put throw JSONException.
        json.put("x", this.coorX);
        json.put("y", this.coorY);
        json.put("width", this.width);
        json.put("height", this.height);
        json.put("info", this.info);
        return json;
    }

    public String getClassPlaces() {
        return this.classPlaces;
    }

    public float getCoorX() {
        return this.coorX;
    }

    public float getCoorY() {
        return this.coorY;
    }

    public int getFlags() {
        return this.flags;
    }

    public float getHeight() {
        return this.height;
    }

    public String getInfo() {
        return this.info;
    }

    public int getNum() {
        return this.num;
    }

    public float getWidth() {
        return this.width;
    }

    /**
     * Four floats sit between the class and info strings. The ParcelReader constructor must keep
     * this exact order.
     */
    @Override
    public void save(ParcelWriter parcel, int flags) {
        parcel.write(this.num);
        parcel.write(this.flags);
        parcel.write(this.classPlaces);
        parcel.write(this.coorX);
        parcel.write(this.coorY);
        parcel.write(this.width);
        parcel.write(this.height);
        parcel.write(this.info);
    }

    /**
     * Only the number, so 12 prints as "12".
     */
    @Override
    public String toString() {
        return "" + this.num;
    }

    public EswsBasket$EswsBasketOffersBgPlacesInfo(ParcelReader parcel) {
        this.num = parcel.readInt();
        this.flags = parcel.readInt();
        this.classPlaces = parcel.readString();
        this.coorX = parcel.readFloat();
        this.coorY = parcel.readFloat();
        this.width = parcel.readFloat();
        this.height = parcel.readFloat();
        this.info = parcel.readString();
    }
}
