package cz.welnorex.jizdnirady.crws;

import android.text.TextUtils;

import cz.welnorex.jizdnirady.lib.task.TaskErrors$ITaskError;
import cz.welnorex.jizdnirady.lib.task.TaskContext;
import dates.DateConstants;
import parcel.AppHolder;
import parcel.ParcelCreator;
import parcel.ParcelReader;
import parcel.ParcelWriter;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Departure-table search for one station. The station is given by stationKey or, when that is
 * unset, by the from name.
 */
public class CrwsDepartures$CrwsSearchDepartureTableParam extends CrwsBase$CrwsParam {

    public static final int LEGACY_VERSION_1 = 1;
    /**
     * Equal to Long.MIN_VALUE, which the path and query code test against directly.
     */
    public static final long STATION_KEY_NOT_SET = -9223372036854775808L;
    public static final ParcelCreator CREATOR = new DeparturesCreators(1);
    /**
     * Not final and not part of equals, hashCode or the parcel. It is lost on parceling or
     * cloning, and two params differing only here are equal.
     */
    private boolean forFavoriteSearch;
    private final String combId;
    private final CrwsPlaces$CrwsObjectName from;
    private final long stationKey;
    private final boolean isDep;
    private final tb.c dateTime;
    private final String line;
    private final int listFrom;

    public CrwsDepartures$CrwsSearchDepartureTableParam(String combId, CrwsPlaces$CrwsObjectName from, long stationKey, boolean isDep, tb.c dateTime, String line, int listFrom) {
        this.combId = combId;
        this.from = from;
        this.stationKey = stationKey;
        this.isDep = isDep;
        this.dateTime = dateTime;
        this.line = line;
        this.listFrom = listFrom;
    }

    @Override
    public void addPathSegments(CrwsEnvironment environment, TaskContext taskContext, List<String> list) {
        list.add(this.combId);
        list.add("departureTables");
        // A set key goes into the path; otherwise the name goes into the query. Exactly one of the
        // two identifies the station.
        long stationKey = this.stationKey;
        if (stationKey != Long.MIN_VALUE) {
            list.add(String.valueOf(stationKey));
        }
    }

    @Override
    public void addQueryParams(CrwsEnvironment environment, TaskContext taskContext, Map<String, String> map) {
        // without a station key the place is sent by name
        if (this.stationKey == Long.MIN_VALUE) {
            // environment must be an AppHolder, or the cast throws ClassCastException.
            map.put("from", this.from.getTextForCrws(((AppHolder) environment).crwsContext));
        }
        map.put("isDep", String.valueOf(this.isDep));
        // A dateTime equal to DateConstants.EMPTY leaves the parameter out.
        if (!u0.l_2.f(this.dateTime, DateConstants.EMPTY)) {
            map.put("dateTime", CrwsDateFormatter.BirthdateFormatter.c(this.dateTime));
        }
        // A null or empty line leaves the parameter out.
        if (!TextUtils.isEmpty(this.line)) {
            map.put("line", this.line);
        }
        // Fixed values that do not depend on any field of this param.
        map.put("ttInfoDetails", String.valueOf(256469));
        map.put("ttDetails", String.valueOf(2595762647569793057L));
        map.put("listFrom", String.valueOf(this.listFrom));
    }

    /**
     * The cloneWith methods copy every field except the one given. forFavoriteSearch is not
     * carried over and starts false.
     */
    public CrwsDepartures$CrwsSearchDepartureTableParam cloneWithIsDep(boolean isDep) {
        return new CrwsDepartures$CrwsSearchDepartureTableParam(this.combId, this.from, this.stationKey, isDep, this.dateTime, this.line, this.listFrom);
    }

    public CrwsDepartures$CrwsSearchDepartureTableParam cloneWithLine(String line) {
        return new CrwsDepartures$CrwsSearchDepartureTableParam(this.combId, this.from, this.stationKey, this.isDep, this.dateTime, line, this.listFrom);
    }

    public CrwsDepartures$CrwsSearchDepartureTableParam cloneWithStationKey(long stationKey) {
        return new CrwsDepartures$CrwsSearchDepartureTableParam(this.combId, this.from, stationKey, this.isDep, this.dateTime, this.line, this.listFrom);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        CrwsDepartures$CrwsSearchDepartureTableParam crwsSearchDepartureTableParam = (CrwsDepartures$CrwsSearchDepartureTableParam) obj;
        if (this.stationKey != crwsSearchDepartureTableParam.stationKey || this.isDep != crwsSearchDepartureTableParam.isDep || this.listFrom != crwsSearchDepartureTableParam.listFrom) {
            return false;
        }
        String combId = this.combId;
        if (combId == null ? crwsSearchDepartureTableParam.combId != null : !combId.equals(crwsSearchDepartureTableParam.combId)) {
            return false;
        }
        CrwsPlaces$CrwsObjectName crwsObjectName = this.from;
        if (crwsObjectName == null ? crwsSearchDepartureTableParam.from != null : !crwsObjectName.equals(crwsSearchDepartureTableParam.from)) {
            return false;
        }
        ub.c dateTime = this.dateTime;
        if (dateTime == null ? crwsSearchDepartureTableParam.dateTime != null : !dateTime.equals(crwsSearchDepartureTableParam.dateTime)) {
            return false;
        }
        String line = this.line;
        String otherLine = crwsSearchDepartureTableParam.line;
        if (line != null) {
            return line.equals(otherLine);
        }
        if (otherLine == null) {
            return true;
        }
        return false;
    }

    public String getCombId() {
        return this.combId;
    }

    public tb.c getDateTime() {
        return this.dateTime;
    }

    public CrwsPlaces$CrwsObjectName getFrom() {
        return this.from;
    }

    public boolean getIsDep() {
        return this.isDep;
    }

    public String getLine() {
        return this.line;
    }

    public int getListFrom() {
        return this.listFrom;
    }

    public long getStationKey() {
        return this.stationKey;
    }

    @Override
    public String getUserDescParam() {
        // Depends only on forFavoriteSearch.
        return this.forFavoriteSearch ? "Favorites" : "";
    }

    @Override
    public int hashCode() {
        String combId = this.combId;
        int hash = (combId != null ? combId.hashCode() : 0) * 31;
        CrwsPlaces$CrwsObjectName from = this.from;
        int hash1 = (hash + (from != null ? from.hashCode() : 0)) * 31;
        long stationKey = this.stationKey;
        // The long key is folded by xoring its two halves. STATION_KEY_NOT_SET folds to
        // 0x80000000, which is Integer.MIN_VALUE.
        int hash2 = ((hash1 + (int) (stationKey ^ (stationKey >>> 32))) * 31 + (this.isDep ? 1 : 0)) * 31;
        ub.c dateTime = this.dateTime;
        int hash3 = (hash2 + (dateTime != null ? dateTime.hashCode() : 0)) * 31;
        String line = this.line;
        return (hash3 + (line != null ? line.hashCode() : 0)) * 31 + this.listFrom;
    }

    @Override
    public void save(ParcelWriter writer, int parcelFlags) {
        writer.write(this.combId);
        writer.write(this.from, parcelFlags);
        writer.write(this.stationKey);
        writer.write(this.isDep);
        writer.write(this.dateTime);
        writer.write(this.line);
        writer.write(this.listFrom);
    }

    public void setForFavoriteSearch(boolean forFavoriteSearch) {
        this.forFavoriteSearch = forFavoriteSearch;
    }

    @Override
    public CrwsDepartures$CrwsSearchDepartureTableResult createErrorResult(CrwsEnvironment environment, TaskContext taskContext, TaskErrors$ITaskError error) {
        return new CrwsDepartures$CrwsSearchDepartureTableResult(this, error, null);
    }

    @Override
    public CrwsDepartures$CrwsSearchDepartureTableResult createResult(CrwsEnvironment environment, TaskContext taskContext, JSONObject json) throws JSONException {
        return new CrwsDepartures$CrwsSearchDepartureTableResult(this, json);
    }

    /**
     * forFavoriteSearch is not read and stays false.
     */
    public CrwsDepartures$CrwsSearchDepartureTableParam(ParcelReader reader) {
        this.combId = reader.readString();
        this.from = (CrwsPlaces$CrwsObjectName) reader.readObject(CrwsPlaces$CrwsObjectName.CREATOR);
        this.stationKey = reader.readLong();
        this.isDep = reader.readBoolean();
        this.dateTime = reader.readDateTime();
        this.line = reader.readString();
        // older parcels carry no listFrom
        if (reader.getClassVersion(CrwsDepartures$CrwsSearchDepartureTableParam.class.getName()) <= 1) {
            this.listFrom = 0;
        } else {
            this.listFrom = reader.readInt();
        }
    }
}
