/*
 * Holds one saved departure-board search: timetable id, start place, line, station key, search
 * time, arrival flag, and the cached departure table with its scroll position. It can be built
 * from JSON, a saved search preference item, a parcel or plain values, and turned back into JSON,
 * a parcel or a preference item. Copy helpers reuse the same table and scroll array rather than
 * duplicating them. List identity uses only timetable id and start place name, equals compares
 * every field, and compareTo sorts newest first.
 */
package cz.welnorex.jizdnirady.db;

import android.content.Context;

import creators.CreatorFactory;

import com.albedor.threeds.sdk.infrastructure.DataHelpers;

import cz.welnorex.jizdnirady.R;
import cz.welnorex.jizdnirady.common.AppState;
import cz.welnorex.jizdnirady.crws.CrwsDateFormatter;
import cz.welnorex.jizdnirady.crws.CrwsDepartures$CrwsSearchDepartureTableResult;
import cz.welnorex.jizdnirady.crws.CrwsPlaces$CrwsObjectName;
import cz.welnorex.jizdnirady.crws.CrwsPlaces$CrwsTimetableObjectInfo;
import cz.welnorex.jizdnirady.esws.EswsPrefs$EswsPrefsItemArrDepInfo;
import cz.welnorex.jizdnirady.esws.EswsPrefs$EswsPrefsObjectItemInfo;
import cz.welnorex.jizdnirady.esws.EswsPrefs$EswsPrefsSearchItemInfo;
import cz.welnorex.jizdnirady.esws.EswsPrefs$EswsPrefsUserInputArrDepInfo;
import cz.welnorex.jizdnirady.lib.base.ApiBase$ApiParcelable;

import json.JsonHelper;

import dates.DateFormatter;

import org.json.JSONException;
import org.json.JSONObject;

import time.DateTime;

import util.JourneyComparator;

import parcel.ParcelCreator;
import parcel.ParcelReader;
import parcel.ParcelWriter;

public class FdParamsDb$FdParam extends ApiBase$ApiParcelable implements ParamsDbItem {
    public static final ParcelCreator CREATOR = new CreatorFactory(10);
    public final String combId;
    /**
     * This is the only non-final field. It is left null by the JSON constructor and by
     * withoutDepartures, and it is never written to JSON.
     */
    public CrwsDepartures$CrwsSearchDepartureTableResult departureTable;
    public final boolean isArrival;
    public final String line;
    /**
     * The array is stored as given, so items made by withGuid, copy and cloneWtCombId share it. It
     * is null after withoutDepartures.
     */
    public final int[] scrollPosition;
    public final CrwsPlaces$CrwsTimetableObjectInfo from;
    /**
     * copy() and parcels of version 3 or lower use -1 here.
     */
    public final int guid;
    public final DateTime searchTime;
    public final long stationKey;
    public final long timeStamp;
    public final int ttType;

    /**
     * Departure results and scroll position are written as empty strings, so a JSON round trip
     * loses them. The stored timestamp is also ignored when reading back.
     */
    public JSONObject createJSON() throws JSONException {
        JSONObject data = new JSONObject();
        data.put("combId", this.combId);
        data.put("ttType", this.ttType);
        data.put("from", this.from.createJSON());
        data.put("stationKey", this.stationKey);
        data.put("line", this.line);
        data.put("timeStamp", this.timeStamp);
        data.put("searchTime", CrwsDateFormatter.BirthdateFormatter.format(this.searchTime));
        data.put("isArrival", this.isArrival);
        data.put("departureResults", "");
        data.put("scrollPosition", "");
        data.put("guid", this.guid);
        return data;
    }

    /**
     * searchTime is the only required key: getString throws JSONException when it is missing,
     * while the other keys fall back to opt defaults. The timestamp resets to the current time and
     * the scroll position to {0, 0}.
     */
    public FdParamsDb$FdParam(JSONObject data) throws JSONException {
        this.combId = JsonHelper.optString("combId", data);
        this.ttType = data.optInt("ttType");
        this.from = new CrwsPlaces$CrwsTimetableObjectInfo(JsonHelper.optNestedString("from", data));
        this.stationKey = data.optLong("stationKey");
        this.line = JsonHelper.optString("line", data);
        this.timeStamp = System.currentTimeMillis();
        this.searchTime = CrwsDateFormatter.parseDateTime(data.getString("searchTime"));
        this.isArrival = data.optBoolean("isArrival");
        this.departureTable = null;
        this.scrollPosition = new int[]{0, 0};
        this.guid = data.optInt("guid");
    }

    public FdParamsDb$FdParam(String combId2, int ttType2, CrwsPlaces$CrwsTimetableObjectInfo from2, long timeStamp2, long stationKey2, String line2, DateTime searchTime2, boolean isArrival2, CrwsDepartures$CrwsSearchDepartureTableResult table, int[] scrollPosition2, int guid2) {
        this.combId = combId2;
        this.ttType = ttType2;
        this.from = from2;
        this.stationKey = stationKey2;
        this.line = line2;
        // A timestamp of -1 means now. The search time is normalized before storing, while the
        // table and scroll array are kept by reference.
        this.timeStamp = timeStamp2 == -1 ? System.currentTimeMillis() : timeStamp2;
        this.searchTime = DateFormatter.normalize(searchTime2);
        this.isArrival = isArrival2;
        this.departureTable = table;
        this.scrollPosition = scrollPosition2;
        this.guid = guid2;
    }

    public static FdParamsDb$FdParam createFromSearchItem(EswsPrefs$EswsPrefsSearchItemInfo item, AppState appState) {
        // The timetable type is looked up by combination id. The station key is set to
        // Long.MIN_VALUE, the line to empty and the scroll position to {0, 0}, and the guid is
        // taken from the item id.
        EswsPrefs$EswsPrefsItemArrDepInfo arrDep = item.getArrDep();
        String id = item.getCombId();
        int ttType2 = appState.getCommonData().getTimetables().getTtInfo(item.getCombId()).getType();
        EswsPrefs$EswsPrefsObjectItemInfo from2 = arrDep.getUserInput().getFrom();
        long timeStamp2 = item.getTimestamp().millis;
        return new FdParamsDb$FdParam(id, ttType2, CrwsPlaces$CrwsTimetableObjectInfo.convertFromPrefsObjectItemInfo(from2), timeStamp2, Long.MIN_VALUE, "", arrDep.getUserInput().getSearchDate(), arrDep.getUserInput().isArr(), null, new int[]{0, 0}, item.getId());
    }

    @Override // cz.welnorex.jizdnirady.db.ParamsDbItem
    public String getCombId() {
        return this.combId;
    }

    @Override // cz.welnorex.jizdnirady.db.ParamsDbItem
    public int getTtType() {
        return this.ttType;
    }

    @Override // cz.welnorex.jizdnirady.db.ParamsDbItem
    public long getTimeStamp() {
        return this.timeStamp;
    }

    @Override // cz.welnorex.jizdnirady.db.ParamsDbItem
    public DateTime getSearchTime() {
        return this.searchTime;
    }

    @Override // cz.welnorex.jizdnirady.db.ParamsDbItem
    public boolean isArrival() {
        return this.isArrival;
    }

    @Override // cz.welnorex.jizdnirady.db.ParamsDbItem
    public int getGuid() {
        return this.guid;
    }

    @Override // cz.welnorex.jizdnirady.db.ParamsDbItem
    public Object copy() {
        return withGuid(-1);
    }

    public FdParamsDb$FdParam withGuid(int guid2) {
        return new FdParamsDb$FdParam(this.combId, this.ttType, this.from, this.timeStamp, this.stationKey, this.line, this.searchTime, this.isArrival, this.departureTable, this.scrollPosition, guid2);
    }

    @Override // cz.welnorex.jizdnirady.db.ParamsDbItem
    public Object cloneWtCombId(String combId2) {
        return new FdParamsDb$FdParam(combId2, this.ttType, this.from, this.timeStamp, this.stationKey, this.line, this.searchTime, this.isArrival, this.departureTable, this.scrollPosition, this.guid);
    }

    @Override // cz.welnorex.jizdnirady.db.ParamsDbItem
    public ParamsDbItem withoutDepartures() {
        return new FdParamsDb$FdParam(this.combId, this.ttType, this.from, this.timeStamp, this.stationKey, this.line, this.searchTime, this.isArrival, null, null, this.guid);
    }

    @Override // cz.welnorex.jizdnirady.db.ParamsDbItem
    public String getDisplayName(Context ctx) {
        // A start place whose name begins with "#loc:" shows the localized my-location label.
        if (DataHelpers.nameStartsWith(this.from, "#loc:")) {
            return ctx.getResources().getString(R.string.fj_param_my_location);
        }
        return CrwsPlaces$CrwsObjectName.getNameWithoutRegion(this.from.getItem().getName());
    }

    @Override // cz.welnorex.jizdnirady.db.ParamsDbItem
    public EswsPrefs$EswsPrefsSearchItemInfo toSearchItemInfo(Context ctx) {
        // Builds a preference item with id -1 and this item's timestamp. The place carries its
        // name without region and with country and region shortcuts, and the "#loc:" check sets
        // its location flag.
        return new EswsPrefs$EswsPrefsSearchItemInfo(-1, this.combId, 2, new DateTime(this.timeStamp), null, new EswsPrefs$EswsPrefsItemArrDepInfo(new EswsPrefs$EswsPrefsUserInputArrDepInfo(new EswsPrefs$EswsPrefsObjectItemInfo(CrwsPlaces$CrwsObjectName.getNameWithoutRegion(this.from.getItem().getName()), CrwsPlaces$CrwsObjectName.getNameWithCountryAndRegionShortcuts(this.from.getItem().getName()), "", this.from.getItem().getListId(), -1, DataHelpers.nameStartsWith(this.from, "#loc:"), false), this.searchTime, this.isArrival, false, null)));
    }

    @Override // cz.welnorex.jizdnirady.db.ParamsDbItem
    public boolean isSameItem(ParamsDbItem item) {
        // Two items count as the same search when timetable id and start place name match through
        // isEqualText. Time, direction, line and guid are ignored, and matches relies on this
        // check.
        if (!(item instanceof FdParamsDb$FdParam)) {
            return false;
        }
        FdParamsDb$FdParam o = (FdParamsDb$FdParam) item;
        if (!JourneyComparator.isEqualText(this.combId, o.combId) || !JourneyComparator.isEqualText(this.from.getItem().getName(), o.from.getItem().getName())) {
            return false;
        }
        return true;
    }

    @Override // cz.welnorex.jizdnirady.db.ParamsDbItem
    public boolean matches(ParamsDbItem item) {
        return isSameItem(item);
    }

    @Override // java.lang.Object
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof FdParamsDb$FdParam)) {
            return false;
        }
        FdParamsDb$FdParam fdParam = (FdParamsDb$FdParam) o;
        // The table and scroll array are compared by reference, so items with equal contents still
        // differ unless they share those objects, as withGuid results with the same guid do.
        if (!JourneyComparator.isEqual(this.combId, fdParam.combId) || this.ttType != fdParam.ttType || !JourneyComparator.isEqual(this.from, fdParam.from) || this.stationKey != fdParam.stationKey || !JourneyComparator.isEqual(this.line, fdParam.line) || this.timeStamp != fdParam.timeStamp || !JourneyComparator.isEqual(this.searchTime, fdParam.searchTime) || this.isArrival != fdParam.isArrival || this.departureTable != fdParam.departureTable || this.scrollPosition != fdParam.scrollPosition || this.guid != fdParam.guid) {
            return false;
        }
        return true;
    }

    @Override // java.lang.Object
    public int hashCode() {
        // Each field is folded in with multiplier 29 from a start of 493. Long fields are reduced
        // to int by xoring their high and low halves.
        int result = (DataHelpers.hashStep(493, 29, this.combId) + this.ttType) * 29;
        result = (JourneyComparator.hashOf(this.from) + result) * 29;
        long j = this.stationKey;
        result = DataHelpers.hashStep((result + ((int) (j ^ (j >>> 32)))) * 29, 29, this.line);
        long t = this.timeStamp;
        result = ((JourneyComparator.hashOf(this.searchTime) + (result + ((int) (t ^ (t >>> 32)))) * 29) * 29 + (this.isArrival ? 1 : 0)) * 29;
        result = (JourneyComparator.hashOf(this.departureTable) + result) * 29;
        return (JourneyComparator.hashOf(this.scrollPosition) + result) * 29 + this.guid;
    }

    @Override // cz.welnorex.jizdnirady.lib.base.ApiBase$IApiParcelable
    public void save(ParcelWriter pw, int flags) {
        pw.write(this.combId);
        pw.write(this.ttType);
        pw.write(this.from, flags);
        pw.write(this.stationKey);
        pw.write(this.line);
        pw.write(this.timeStamp);
        pw.writeOpt(this.searchTime);
        pw.write(this.isArrival);
        pw.writeOpt(this.departureTable, flags);
        pw.writeOpt(this.scrollPosition);
        pw.write(this.guid);
    }

    @Override // java.lang.Comparable
    public int compareTo(ParamsDbItem o) {
        // Newer items sort first: timestamps 200 against 100 give -1, and equal timestamps give 0.
        if (this.timeStamp == o.getTimeStamp()) {
            return 0;
        }
        if (this.timeStamp > o.getTimeStamp()) {
            return -1;
        }
        return 1;
    }

    public FdParamsDb$FdParam(ParcelReader pr) {
        this.combId = pr.readString();
        this.ttType = pr.readInt();
        // These checks use this class's own version. Version 2 or lower stored the start place as
        // a string. Version 1 or lower lacks search time, direction, table and scroll, which
        // default to null, false, null and {0, 0}. Version 3 or lower lacks the guid, which
        // becomes -1.
        if (pr.getClassVersion(FdParamsDb$FdParam.class.getName()) <= 2) {
            this.from = new CrwsPlaces$CrwsTimetableObjectInfo(pr.readString());
        } else {
            this.from = (CrwsPlaces$CrwsTimetableObjectInfo) pr.readObject(CrwsPlaces$CrwsTimetableObjectInfo.CREATOR);
        }
        this.stationKey = pr.readLong();
        this.line = pr.readString();
        this.timeStamp = pr.readLong();
        if (pr.getClassVersion(FdParamsDb$FdParam.class.getName()) <= 1) {
            this.searchTime = null;
            this.isArrival = false;
            this.departureTable = null;
            this.scrollPosition = new int[]{0, 0};
        } else {
            this.searchTime = pr.readOptDateTime();
            this.isArrival = pr.readBoolean();
            this.departureTable = (CrwsDepartures$CrwsSearchDepartureTableResult) pr.readOptObject(CrwsDepartures$CrwsSearchDepartureTableResult.CREATOR);
            this.scrollPosition = pr.readOptIntArray();
        }
        if (pr.getClassVersion(FdParamsDb$FdParam.class.getName()) <= 3) {
            this.guid = -1;
        } else {
            this.guid = pr.readInt();
        }
    }
}
