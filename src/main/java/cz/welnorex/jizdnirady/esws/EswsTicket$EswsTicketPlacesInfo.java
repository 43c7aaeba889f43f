package cz.welnorex.jizdnirady.esws;

import json.JsonHelper;
import cz.welnorex.jizdnirady.lib.base.ApiBase$ApiParcelable;
import parcel.ParcelCreator;
import parcel.ParcelReader;
import parcel.ParcelWriter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One place of a seat map with its grid position (row, col), number, flags, class and info.
 */
public class EswsTicket$EswsTicketPlacesInfo extends ApiBase$ApiParcelable {
    public static final ParcelCreator CREATOR = new EswsParcelCreator(10);
    private final String classPlaces;
    private final int col;
    private final int flags;
    private final String info;
    private final int num;
    private final int row;

    /**
     * The JSON key "class" fills classPlaces. Absent numeric keys read as 0.
     */
    public EswsTicket$EswsTicketPlacesInfo(JSONObject object) {
        this.num = object.optInt("num");
        this.row = object.optInt("row");
        this.col = object.optInt("col");
        this.flags = object.optInt("flags");
        this.classPlaces = JsonHelper.optString("class", object);
        this.info = JsonHelper.optString("info", object);
    }

    /**
     * Reads in the same order save writes: num, row, col, flags, classPlaces, info.
     */
    public EswsTicket$EswsTicketPlacesInfo(ParcelReader parcelReader) {
        this.num = parcelReader.readInt();
        this.row = parcelReader.readInt();
        this.col = parcelReader.readInt();
        this.flags = parcelReader.readInt();
        this.classPlaces = parcelReader.readString();
        this.info = parcelReader.readString();
    }

    /**
     * The argument order puts flags before row and col, unlike the field and parcel order, so
     * callers must follow this signature and not the field list.
     */
    public EswsTicket$EswsTicketPlacesInfo(int num, int flags, int row, int col, String classPlaces, String info) {
        this.num = num;
        this.row = row;
        this.col = col;
        this.flags = flags;
        this.classPlaces = classPlaces;
        this.info = info;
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

    /**
     * row and col are dropped, placeFlags becomes 0, and name and ticketName become "". The
     * result's equality depends only on num and the given vehicleNum.
     */
    public EswsTicket$EswsTicketPlacesDescInfo convertPlaceToPlaceDesc(String vehicleNum) {
        return new EswsTicket$EswsTicketPlacesDescInfo(this.num, this.flags, 0, "", "", vehicleNum, this.classPlaces, this.info);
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
    public void save(ParcelWriter parcelWriter, int i) {
        parcelWriter.write(this.num);
        parcelWriter.write(this.row);
        parcelWriter.write(this.col);
        parcelWriter.write(this.flags);
        parcelWriter.write(this.classPlaces);
        parcelWriter.write(this.info);
    }

    /**
     * Prints only num. The other fields do not appear in logs.
     */
    @Override
    public String toString() {
        return this.num + "";
    }
}
