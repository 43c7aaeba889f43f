/*
 * Describes one station on a route: its station number and name, its fixed codes, two keys, an
 * info file name, a coordinate and a list of transport type ids. It is parsed from server JSON,
 * written back by createJSON and carried through parcels; the reader constructor must read the
 * fields in exactly the order save writes them. Route stops call addLegends to add the station's
 * codes to a shared legend set.
 */
package cz.welnorex.jizdnirady.crws;

import apidata.ParcelCreator;
import apidata.ParcelReader;
import apidata.ParcelWriter;
import cz.welnorex.jizdnirady.lib.base.ApiBase$ApiParcelable;
import cz.welnorex.jizdnirady.lib.location.LocPoint;
import jsonutil.JsonHelper;
import t5.ImmutableList;

import java.util.Iterator;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CrwsTrains$CrwsStationInfo extends ApiBase$ApiParcelable {
    public static final ParcelCreator CREATOR = new CrwsParcelCreator(24);
    private final int station;
    private final String name;
    private final ImmutableList fixedCodes;
    private final long key;
    private final long reservKey;
    private final String infoFile;
    private final LocPoint coor;
    private final ImmutableList trTypeId;

    public CrwsTrains$CrwsStationInfo(final JSONObject json) throws JSONException {
        this.station = json.optInt("station");
        this.name = JsonHelper.getString("name", json);
        t5.d fixedCodesBuilder = ImmutableList.i();
        JSONArray fixedCodesArray = JsonHelper.getJSONArray("fixedCodes", json);
        for (int i = 0; i < fixedCodesArray.length(); i++) {
            fixedCodesBuilder.a(new CrwsTrains$CrwsFixedCodeInfo(fixedCodesArray.getJSONObject(i)));
        }
        this.fixedCodes = fixedCodesBuilder.f();
        this.key = json.optLong("key");
        this.reservKey = json.optLong("reservKey");
        this.infoFile = JsonHelper.getString("infoFile", json);
        // optDouble yields NaN for a missing coordinate, and createJSON then leaves out both
        // coordinate keys, so a station without a position still has none after a round trip.
        this.coor = new LocPoint(json.optDouble("coorX"), json.optDouble("coorY"));
        t5.d trTypeIdBuilder = ImmutableList.i();
        JSONArray trTypeIdArray = JsonHelper.getJSONArray("trTypeId", json);
        for (int i = 0; i < trTypeIdArray.length(); i++) {
            // getInt throws JSONException for a value that cannot be read as a number, which
            // aborts the whole station parse.
            Integer trType = trTypeIdArray.getInt(i);
            trTypeIdBuilder.a(trType);
        }
        this.trTypeId = trTypeIdBuilder.f();
    }

    /**
     * Each code decides for itself whether it adds a legend; codes whose text and ttText are both
     * empty add none.
     */
    public void addLegends(final Set<CrwsTrains$CrwsLegend> legends) {
        Iterator iterator = this.fixedCodes.iterator();

        while(iterator.hasNext()) {
            CrwsTrains$CrwsFixedCodeInfo fixedCode = (CrwsTrains$CrwsFixedCodeInfo)iterator.next();
            fixedCode.addLegends(legends);
        }

    }

    public JSONObject createJSON() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("station", this.station);
        json.put("name", this.name);
        JSONArray fixedCodesArray = new JSONArray();

        CrwsTrains$CrwsFixedCodeInfo fixedCode;
        for(Iterator iterator = this.fixedCodes.iterator(); iterator.hasNext(); fixedCodesArray.put(fixedCode.createJSON())) {
            fixedCode = (CrwsTrains$CrwsFixedCodeInfo)iterator.next();
        }

        json.put("fixedCodes", fixedCodesArray);
        json.put("key", this.key);
        json.put("reservKey", this.reservKey);
        json.put("infoFile", this.infoFile);
        // Both coordinates are written only when both are numbers; if either one is NaN, neither
        // key is written.
        if (!Double.isNaN(this.coor.x) && !Double.isNaN(this.coor.y)) {
            json.put("coorX", this.coor.x);
            json.put("coorY", this.coor.y);
        }

        JSONArray trTypeIdArray = new JSONArray();

        Integer trType;
        for(Iterator iterator = this.trTypeId.iterator(); iterator.hasNext(); trTypeIdArray.put(trType)) {
            trType = (Integer)iterator.next();
        }

        json.put("trTypeId", trTypeIdArray);
        return json;
    }

    public LocPoint getCoor() {
        return this.coor;
    }

    public ImmutableList getFixedCodes() {
        return this.fixedCodes;
    }

    public String getInfoFile() {
        return this.infoFile;
    }

    public long getKey() {
        return this.key;
    }

    public String getName() {
        return this.name;
    }

    public long getReservKey() {
        return this.reservKey;
    }

    public int getStation() {
        return this.station;
    }

    public ImmutableList getTrTypeId() {
        return trTypeId;
    }

    /**
     * Example: key 5412345 shrinks through 541234, 54123 and so on down to 54 and gives true,
     * while 5512345 stops at 55 and gives false. Keys already below 100 are compared as they are,
     * and negative keys never equal 54.
     */
    public boolean isCzechStation() {
        // reduce the key to its first two digits
        long station;
        for(station = this.key; station >= 100L; station /= 10L) {
        }

        return station == 54L;
    }

    @Override
    public void save(ParcelWriter writer, int flags) {
        writer.write(this.station);
        writer.write(this.name);
        writer.write(this.fixedCodes, flags);
        writer.write(this.key);
        writer.write(this.reservKey);
        writer.write(this.infoFile);
        writer.write(this.coor, flags);
        // The type ids use the integer list pair writeIntegers and readIntegers, not the object
        // list form used for fixedCodes.
        writer.writeIntegers(this.trTypeId);
    }

    public CrwsTrains$CrwsStationInfo(ParcelReader reader) {
        this.station = reader.readInt();
        this.name = reader.readString();
        this.fixedCodes = reader.readImmutableList(CrwsTrains$CrwsFixedCodeInfo.CREATOR);
        this.key = reader.readLong();
        this.reservKey = reader.readLong();
        this.infoFile = reader.readString();
        this.coor = (LocPoint)reader.readObject(LocPoint.CREATOR);
        this.trTypeId = reader.readIntegers();
    }
}
