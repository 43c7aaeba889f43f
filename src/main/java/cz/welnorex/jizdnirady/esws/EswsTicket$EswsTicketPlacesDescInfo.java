package cz.welnorex.jizdnirady.esws;

import json.JsonHelper;
import text.StringUtils;
import cz.welnorex.jizdnirady.lib.base.ApiBase$ApiParcelable;
import parcel.ParcelCreator;
import parcel.ParcelReader;
import parcel.ParcelWriter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A place description within one vehicle. Equality and hash use only num and vehicleNum, so
 * entries that differ only in name, flags, placeFlags or info count as the same place.
 */
public class EswsTicket$EswsTicketPlacesDescInfo extends ApiBase$ApiParcelable {
    public static final ParcelCreator CREATOR = new EswsParcelCreator(9);
    private final int flags;
    private final String info;
    private final String name;
    private final int num;
    private final int placeFlags;
    private final String ticketName;
    private final String vehicleNum;
    private final String classPlaces;

    public EswsTicket$EswsTicketPlacesDescInfo(int num, int flags, int placeFlags, String name, String ticketName, String vehicleNum, String classPlaces, String info) {
        this.num = num;
        this.flags = flags;
        this.placeFlags = placeFlags;
        this.name = name;
        this.ticketName = ticketName;
        this.vehicleNum = vehicleNum;
        this.classPlaces = classPlaces;
        this.info = info;
    }

    /**
     * Missing numeric keys read as 0. classPlaces is never taken from JSON and is always "" here;
     * only the parcel form carries it.
     */
    public EswsTicket$EswsTicketPlacesDescInfo(JSONObject object) {
        this.num = object.optInt("num");
        this.flags = object.optInt("flags");
        this.placeFlags = object.optInt("placeFlags");
        this.name = JsonHelper.optString("name", object);
        this.ticketName = JsonHelper.optString("ticketName", object);
        this.vehicleNum = JsonHelper.optString("vehicleNum", object);
        this.classPlaces = "";
        this.info = JsonHelper.optString("info", object);
    }

    /**
     * Fields are read in exactly the order save writes them; a change to one must be mirrored in
     * the other.
     */
    public EswsTicket$EswsTicketPlacesDescInfo(ParcelReader parcelReader) {
        this.num = parcelReader.readInt();
        this.flags = parcelReader.readInt();
        this.placeFlags = parcelReader.readInt();
        this.name = parcelReader.readString();
        this.ticketName = parcelReader.readString();
        this.vehicleNum = parcelReader.readString();
        this.classPlaces = parcelReader.readString();
        this.info = parcelReader.readString();
    }

    /**
     * classPlaces is left out, so a JSON round trip gives "" for it while a parcel round trip
     * keeps it.
     */
    public JSONObject createJSON() throws JSONException {
        JSONObject object = new JSONObject();
        object.put("num", this.num);
        object.put("flags", this.flags);
        object.put("placeFlags", this.placeFlags);
        object.put("name", this.name);
        object.put("ticketName", this.ticketName);
        object.put("vehicleNum", this.vehicleNum);
        object.put("info", this.info);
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
        EswsTicket$EswsTicketPlacesDescInfo other = (EswsTicket$EswsTicketPlacesDescInfo) obj;
        // Only num and vehicleNum decide equality; hashCode relies on the same pair.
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

    /**
     * Same two fields as equals, with a null vehicleNum contributing 0. For example, num 7 with a
     * null vehicleNum hashes to 7.
     */
    @Override
    public int hashCode() {
        String vehicleNum = this.vehicleNum;
        return (vehicleNum != null ? vehicleNum.hashCode() : 0) * 31 + this.num;
    }

    @Override
    public void save(ParcelWriter parcelWriter, int i) {
        parcelWriter.write(this.num);
        parcelWriter.write(this.flags);
        parcelWriter.write(this.placeFlags);
        parcelWriter.write(this.name);
        parcelWriter.write(this.ticketName);
        parcelWriter.write(this.vehicleNum);
        parcelWriter.write(this.classPlaces);
        parcelWriter.write(this.info);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("EswsTicketPlacesDescInfo{num=");
        sb.append(this.num);
        sb.append(", flags=");
        sb.append(this.flags);
        sb.append(", placeFlags=");
        sb.append(this.placeFlags);
        sb.append(", name='");
        sb.append(this.name);
        sb.append("', ticketName='");
        sb.append(this.ticketName);
        sb.append("', vehicleNum='");
        sb.append(this.vehicleNum);
        sb.append("', classPlaces='");
        sb.append(this.classPlaces);
        sb.append("', info='");
        return StringUtils.appendAndToString(sb, this.info, "'}");
    }
}
