package cz.welnorex.jizdnirady.esws;

import cz.welnorex.jizdnirady.lib.base.ApiBase$ApiParcelable;

import json.JsonHelper;

import org.json.JSONException;
import org.json.JSONObject;

import parcel.Creator;
import parcel.ParcelReader;
import parcel.ParcelWriter;

/**
 * One place in an offer's layout, with its row and column position.
 */
public class EswsBasket$EswsBasketOffersPlacesInfo extends ApiBase$ApiParcelable {
    public static final Creator CREATOR = new EswsCreator(8);
    private final String classPlaces;
    private final int col;
    private final int flags;
    private final String info;
    private final int num;
    private final int row;

    public EswsBasket$EswsBasketOffersPlacesInfo(JSONObject object) {
        this.num = object.optInt("num");
        this.row = object.optInt("row");
        this.col = object.optInt("col");
        this.flags = object.optInt("flags");
        this.classPlaces = JsonHelper.optString("class", object);
        this.info = JsonHelper.optString("info", object);
    }

    /**
     * Row and col are dropped, placeFlags becomes 0, and name and ticketName become empty. The
     * given vehicleNum, together with num, is what the result's equals and hashCode use.
     */
    public EswsBasket$EswsBasketOffersPlacesDescInfo convertPlaceToPlaceDesc(String vehicleNum) {
        return new EswsBasket$EswsBasketOffersPlacesDescInfo(this.num, this.flags, 0, "", "", vehicleNum, this.classPlaces, this.info);
    }

    public JSONObject createJSON() throws JSONException {
        JSONObject object = new JSONObject();
        object.put("num", this.num);
        object.put("row", this.row);
        object.put("col", this.col);
        object.put("flags", this.flags);
        object.put("class", this.classPlaces);
        object.put("info", this.info);
        return object;
    }

    public String getClassPlaces() {
        return this.classPlaces;
    }

    public int getCol() {
        return this.col;
    }

    public int getFlags() {
        return this.flags;
    }

    public String getInfo() {
        return this.info;
    }

    public int getNum() {
        return this.num;
    }

    public int getRow() {
        return this.row;
    }

    @Override
    public void save(ParcelWriter writer, int parcelFlags) {
        writer.write(this.num);
        writer.write(this.row);
        writer.write(this.col);
        writer.write(this.flags);
        writer.write(this.classPlaces);
        writer.write(this.info);
    }

    @Override
    public String toString() {
        // Only the place number is shown; for example, num 42 gives "42".
        return "" + this.num;
    }

    public EswsBasket$EswsBasketOffersPlacesInfo(ParcelReader reader) {
        this.num = reader.readInt();
        this.row = reader.readInt();
        this.col = reader.readInt();
        this.flags = reader.readInt();
        this.classPlaces = reader.readString();
        this.info = reader.readString();
    }
}
