package cz.welnorex.jizdnirady.esws;

import cz.welnorex.jizdnirady.lib.base.ApiBase$ApiParcelable;

import org.json.JSONException;
import org.json.JSONObject;

import json.JsonHelper;
import parcel.ParcelCreator;
import parcel.ParcelReader;
import parcel.ParcelWriter;

/**
 * One place area with a position and size. It can be built from JSON and written back to JSON or
 * to a parcel.
 */
public class EswsTicket$EswsTicketBgPlacesInfo extends ApiBase$ApiParcelable {
    public static final ParcelCreator CREATOR = new EswsParcelCreator(8);
    private final String name;
    private final int desc;
    private final int flags;
    private final String classPlaces;
    private final float coorX;
    private final float coorY;
    private final float width;
    private final float height;
    private final String info;

    public EswsTicket$EswsTicketBgPlacesInfo(String name, int desc, int flags, String classPlaces, float coorX, float coorY, float width, float height, String info) {
        this.name = name;
        this.desc = desc;
        this.flags = flags;
        this.classPlaces = classPlaces;
        this.coorX = coorX;
        this.coorY = coorY;
        this.width = width;
        this.height = height;
        this.info = info;
    }

    /**
     * Keys mirror the JSON constructor: classPlaces goes under "class" and the coordinates under
     * "x" and "y", so this output can be read back by it.
     */
    public JSONObject createJSON() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("desc", this.desc);
        json.put("name", this.name);
        json.put("flags", this.flags);
        json.put("class", this.classPlaces);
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

    public int getDesc() {
        return this.desc;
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

    public String getName() {
        return this.name;
    }

    public float getWidth() {
        return this.width;
    }

    @Override
    public void save(ParcelWriter pw, int flags) {
        // desc is written before name, unlike the constructor's argument order. The ParcelReader
        // constructor also reads desc first, and both must change together.
        pw.write(this.desc);
        pw.write(this.name);
        pw.write(this.flags);
        pw.write(this.classPlaces);
        pw.write(this.coorX);
        pw.write(this.coorY);
        pw.write(this.width);
        pw.write(this.height);
        pw.write(this.info);
    }

    @Override
    public String toString() {
        return new StringBuilder("EswsTicketBgPlacesInfo{name='").append(this.name).append("', desc=").append(this.desc)
                .append(", flags=").append(this.flags).append(", classPlaces='").append(this.classPlaces).append("', coorX=")
                .append(this.coorX).append(", coorY=").append(this.coorY).append(", width=").append(this.width).append(", height=")
                .append(this.height).append(", info='").append(this.info).append("'}").toString();
    }

    public EswsTicket$EswsTicketBgPlacesInfo(JSONObject json) {
        // optString gives an empty string rather than null for a missing name, while class and
        // info go through JsonHelper.getString instead.
        this.name = json.optString("name");
        // optInt yields 0 for a missing desc or flags.
        this.desc = json.optInt("desc");
        this.flags = json.optInt("flags");
        this.classPlaces = JsonHelper.getString("class", json);
        // optDouble yields NaN for a missing or non-numeric key, and the float cast keeps NaN.
        this.coorX = (float)json.optDouble("x");
        this.coorY = (float)json.optDouble("y");
        this.width = (float)json.optDouble("width");
        this.height = (float)json.optDouble("height");
        this.info = JsonHelper.getString("info", json);
    }

    public EswsTicket$EswsTicketBgPlacesInfo(ParcelReader pr) {
        this.desc = pr.readInt();
        this.name = pr.readString();
        this.flags = pr.readInt();
        this.classPlaces = pr.readString();
        this.coorX = pr.readFloat();
        this.coorY = pr.readFloat();
        this.width = pr.readFloat();
        this.height = pr.readFloat();
        this.info = pr.readString();
    }
}
