package cz.welnorex.jizdnirady.esws;

import cz.welnorex.jizdnirady.lib.base.ApiBase$ApiParcelable;

import json.JsonHelper;

import org.json.JSONException;
import org.json.JSONObject;

import parcel.Creator;
import parcel.ParcelReader;
import parcel.ParcelWriter;

/**
 * Describes one chosen place. Two instances count as the same place when num and vehicleNum match.
 */
public class EswsBasket$EswsBasketOffersPlacesDescInfo extends ApiBase$ApiParcelable {
    public static final Creator CREATOR = new EswsCreator(7);
    private final String classPlaces;
    private final int flags;
    private final String info;
    private final String name;
    private final int num;
    private final int placeFlags;
    private final String ticketName;
    private final String vehicleNum;

    public EswsBasket$EswsBasketOffersPlacesDescInfo(JSONObject object) {
        this.num = object.optInt("num");
        this.flags = object.optInt("flags");
        this.placeFlags = object.optInt("placeFlags");
        this.name = JsonHelper.optString("name", object);
        this.ticketName = JsonHelper.optString("ticketName", object);
        this.vehicleNum = JsonHelper.optString("vehicleNum", object);
        // The JSON form has no class value, so classPlaces is always empty for objects built here.
        // createJSON also leaves out classPlaces and info.
        this.classPlaces = "";
        this.info = JsonHelper.optString("info", object);
    }

    public JSONObject createJSON() throws JSONException {
        JSONObject object = new JSONObject();
        object.put("num", this.num);
        object.put("flags", this.flags);
        object.put("placeFlags", this.placeFlags);
        object.put("name", this.name);
        object.put("ticketName", this.ticketName);
        object.put("vehicleNum", this.vehicleNum);
        return object;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        EswsBasket$EswsBasketOffersPlacesDescInfo other = (EswsBasket$EswsBasketOffersPlacesDescInfo) obj;
        // Flags, names, classPlaces and info are ignored here. Two descriptions of the same place
        // in the same vehicle are equal and act as the same set or map key.
        return this.num == other.num && this.vehicleNum.equals(other.vehicleNum);
    }

    public String getClassPlaces() {
        return this.classPlaces;
    }

    public int getFlags() {
        return this.flags;
    }

    public String getInfo() {
        return this.info;
    }

    public String getName() {
        return this.name;
    }

    public int getNum() {
        return this.num;
    }

    public int getPlaceFlags() {
        return this.placeFlags;
    }

    public String getTicketName() {
        return this.ticketName;
    }

    public String getVehicleNum() {
        return this.vehicleNum;
    }

    @Override
    public int hashCode() {
        String vehicleNum = this.vehicleNum;
        // Computed as 31 times the vehicleNum hash plus num. It uses the same two fields that
        // equals compares, so equal objects hash alike.
        return ((vehicleNum != null ? vehicleNum.hashCode() : 0) * 31) + this.num;
    }

    @Override
    public void save(ParcelWriter writer, int parcelFlags) {
        writer.write(this.num);
        writer.write(this.flags);
        writer.write(this.placeFlags);
        writer.write(this.name);
        writer.write(this.ticketName);
        writer.write(this.vehicleNum);
        writer.write(this.classPlaces);
        writer.write(this.info);
    }

    public EswsBasket$EswsBasketOffersPlacesDescInfo(int num, int flags, int placeFlags, String name, String ticketName, String vehicleNum, String classPlaces, String info) {
        this.num = num;
        this.flags = flags;
        this.placeFlags = placeFlags;
        this.name = name;
        this.ticketName = ticketName;
        this.vehicleNum = vehicleNum;
        this.classPlaces = classPlaces;
        this.info = info;
    }

    public EswsBasket$EswsBasketOffersPlacesDescInfo(ParcelReader reader) {
        this.num = reader.readInt();
        this.flags = reader.readInt();
        this.placeFlags = reader.readInt();
        this.name = reader.readString();
        this.ticketName = reader.readString();
        this.vehicleNum = reader.readString();
        this.classPlaces = reader.readString();
        this.info = reader.readString();
    }
}
