/*
 * Describes one stop on a train's route: the station, the stop's fixed codes, optional arrival and
 * departure times, cycle values, flags, a distance text and a list of track points. The JSON
 * constructor places the parsed times onto TEMP_DATE_TIME, and cloneWithDates later moves them
 * onto real travel dates while sharing every other field with the original. addLegends collects
 * both station and stop codes into a shared set. The two Valid getters substitute the other time
 * when one is missing.
 */
package cz.welnorex.jizdnirady.crws;

import android.text.TextUtils;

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

public class CrwsTrains$CrwsTrainRouteInfo extends ApiBase$ApiParcelable {
    public static final ParcelCreator CREATOR = new CrwsParcelCreator(27);
    private final CrwsTrains$CrwsStationInfo station;
    private final ImmutableList fixedCodes;
    private final tb.c optArrDateTime;
    private final tb.c optDepDateTime;
    private final int arrCycle;
    private final int depCycle;
    private final int flags;
    private final String dist;
    private final ImmutableList coors;
    // base date onto which the parsed arrival and departure times are set
    private static final tb.c TEMP_DATE_TIME = new tb.c(2000, 1, 1);

    public CrwsTrains$CrwsTrainRouteInfo(final JSONObject json) throws JSONException {
        this.station = new CrwsTrains$CrwsStationInfo(JsonHelper.getJSONObject("station", json));
        t5.d fixedCodesBuilder = ImmutableList.i();
        JSONArray fixedCodesArray = JsonHelper.getJSONArray("fixedCodes", json);
        for (int i = 0; i < fixedCodesArray.length(); i++) {
            fixedCodesBuilder.a(new CrwsTrains$CrwsFixedCodeInfo(fixedCodesArray.getJSONObject(i)));
        }
        this.fixedCodes = fixedCodesBuilder.f();
        String arrTime = JsonHelper.getString("arrTime", json);
        String depTime = JsonHelper.getString("depTime", json);
        // An empty or missing time string gives null, which is how a stop without an arrival or
        // departure is represented.
        this.optArrDateTime = TextUtils.isEmpty(arrTime) ? null : TEMP_DATE_TIME.L(CrwsDateFormatter.parseTime(arrTime));
        this.optDepDateTime = TextUtils.isEmpty(depTime) ? null : TEMP_DATE_TIME.L(CrwsDateFormatter.parseTime(depTime));
        this.arrCycle = json.optInt("arrCycle");
        this.depCycle = json.optInt("depCycle");
        this.flags = json.optInt("flags");
        this.dist = JsonHelper.getString("dist", json);
        t5.d coorsBuilder = ImmutableList.i();
        JSONArray coorXArray = JsonHelper.getJSONArray("coorX", json);
        JSONArray coorYArray = JsonHelper.getJSONArray("coorY", json);
        // Points are paired by index, and coorX sets the count. A coorY array shorter than coorX
        // makes getDouble throw JSONException, while extra coorY values are ignored.
        for (int i = 0; i < coorXArray.length(); i++) {
            coorsBuilder.a(new LocPoint(coorXArray.getDouble(i), coorYArray.getDouble(i)));
        }
        this.coors = coorsBuilder.f();

    }

    /**
     * Stores the given objects as they are; cloneWithDates relies on this to share the station,
     * code and point lists with the source.
     */
    public CrwsTrains$CrwsTrainRouteInfo(CrwsTrains$CrwsStationInfo station, ImmutableList fixedCodes, tb.c optArrDateTime, tb.c optDepDateTime, int arrCycle, int depCycle, int flags, String dist, ImmutableList coors) {

        this.station = station;
        this.fixedCodes = fixedCodes;
        this.optArrDateTime = optArrDateTime;
        this.optDepDateTime = optDepDateTime;
        this.arrCycle = arrCycle;
        this.depCycle = depCycle;
        this.flags = flags;
        this.dist = dist;
        this.coors = coors;
    }

    /**
     * The station's codes are added before the stop's own. Set.add keeps an existing equal
     * element, so the first of two equal legends is the one kept.
     */
    public void addLegends(final Set<CrwsTrains$CrwsLegend> legends) {
        this.station.addLegends(legends);
        Iterator iterator = this.fixedCodes.iterator();

        while(iterator.hasNext()) {
            CrwsTrains$CrwsFixedCodeInfo fixedCode = (CrwsTrains$CrwsFixedCodeInfo)iterator.next();
            fixedCode.addLegends(legends);
        }

    }

    // keeps the times of day, takes year, month and day from the given dates
    public CrwsTrains$CrwsTrainRouteInfo cloneWithDates(final tb.a_2 arrival, final tb.a_2 departure) {
        CrwsTrains$CrwsStationInfo stationClone = this.station;
        ImmutableList fixedCodesClone = this.fixedCodes;
        tb.c optArrDateTimeClone;
        // A null time stays null in the clone, so a missing arrival or departure stays missing.
        if (this.optArrDateTime != null) {
            optArrDateTimeClone = new tb.c(arrival.A(), arrival.z(), arrival.s(), this.optArrDateTime.t(), this.optArrDateTime.y(), this.optArrDateTime.b.Y().c(this.optArrDateTime.a));
        } else {
            optArrDateTimeClone = null;
        }

        tb.c optDepDateTimeClone;
        if (this.optDepDateTime != null) {
            optDepDateTimeClone = new tb.c(departure.A(), departure.z(), departure.s(), this.optDepDateTime.t(), this.optDepDateTime.y(), this.optDepDateTime.b.Y().c(this.optDepDateTime.a));
        } else {
            optDepDateTimeClone = null;
        }

        int arrCycleClone = this.arrCycle;
        int depCycleClone = this.depCycle;
        int flagsClone = this.flags;
        String distClone = this.dist;
        ImmutableList coorsClone = this.coors;
        return new CrwsTrains$CrwsTrainRouteInfo(stationClone, fixedCodesClone, optArrDateTimeClone, optDepDateTimeClone, arrCycleClone, depCycleClone, flagsClone, distClone, coorsClone);
    }

    public JSONObject createJSON() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("station", this.station.createJSON());
        JSONArray fixedCodesArray = new JSONArray();

        CrwsTrains$CrwsFixedCodeInfo fixedCode;
        for(Iterator iterator = this.fixedCodes.iterator(); iterator.hasNext(); fixedCodesArray.put(fixedCode.createJSON())) {
            fixedCode = (CrwsTrains$CrwsFixedCodeInfo)iterator.next();
        }

        json.put("fixedCodes", fixedCodesArray);
        // Null times are left out of the JSON rather than written as empty strings.
        if (this.optArrDateTime != null) {
            json.put("arrTime", CrwsDateFormatter.timeFormatter.c(this.optArrDateTime));
        }

        if (this.optDepDateTime != null) {
            json.put("depTime", CrwsDateFormatter.timeFormatter.c(this.optDepDateTime));
        }

        json.put("arrCycle", this.arrCycle);
        json.put("depCycle", this.depCycle);
        json.put("flags", this.flags);
        json.put("dist", this.dist);
        JSONArray coorXArray = new JSONArray();
        JSONArray coorYArray = new JSONArray();

        Iterator coorsIterator = this.coors.iterator();

        // A point whose x or y is NaN is skipped as a whole pair, so coorX and coorY always come
        // out the same length.
        while(true) {
            LocPoint c;
            do {
                if (!coorsIterator.hasNext()) {
                    json.put("coorX", coorXArray);
                    json.put("coorY", coorYArray);
                    return json;
                }

                c = (LocPoint)coorsIterator.next();
            } while(Double.isNaN(c.x));

            if (!Double.isNaN(c.y)) {
                coorXArray.put(c.x);
                coorYArray.put(c.y);
            }
        }
    }

    public int getArrCycle() {
        return this.arrCycle;
    }

    /**
     * Returns the departure time when the arrival is null, and null only when both are.
     */
    public tb.c getArrDateTimeValid() {
        return this.optArrDateTime == null ? this.optDepDateTime : this.optArrDateTime;
    }

    public ImmutableList getCoors() {
        return this.coors;
    }

    public int getDepCycle() {
        return this.depCycle;
    }

    public tb.c getDepDateTimeValid() {
        // Falls back to the arrival time when there is no departure.
        return this.optDepDateTime == null ? this.optArrDateTime : this.optDepDateTime;
    }

    public String getDist() {
        return this.dist;
    }

    public ImmutableList getFixedCodes() {
        return this.fixedCodes;
    }

    public int getFlags() {
        return this.flags;
    }

    public tb.c getOptArrDateTime() {
        return this.optArrDateTime;
    }

    public tb.c getOptDepDateTime() {
        return this.optDepDateTime;
    }

    public CrwsTrains$CrwsStationInfo getStation() {
        return this.station;
    }

    @Override
    public void save(ParcelWriter writer, int flags) {
        writer.write(this.station, flags);
        writer.write(this.fixedCodes, flags);
        // The optional times use writeOpt and readOptDateTime, so null survives the parcel; the
        // field order must match the reader constructor.
        writer.writeOpt(this.optArrDateTime);
        writer.writeOpt(this.optDepDateTime);
        writer.write(this.arrCycle);
        writer.write(this.depCycle);
        writer.write(this.flags);
        writer.write(this.dist);
        writer.write(this.coors, flags);
    }

    public CrwsTrains$CrwsTrainRouteInfo(ParcelReader reader) {
        this.station = (CrwsTrains$CrwsStationInfo)reader.readObject(CrwsTrains$CrwsStationInfo.CREATOR);
        this.fixedCodes = reader.readImmutableList(CrwsTrains$CrwsFixedCodeInfo.CREATOR);
        this.optArrDateTime = reader.readOptDateTime();
        this.optDepDateTime = reader.readOptDateTime();
        this.arrCycle = reader.readInt();
        this.depCycle = reader.readInt();
        this.flags = reader.readInt();
        this.dist = reader.readString();
        this.coors = reader.readImmutableList(LocPoint.CREATOR);
    }

}
