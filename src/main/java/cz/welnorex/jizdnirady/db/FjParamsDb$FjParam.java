/*
 * Represents one stored journey search: timetable combination id and type, origin and destination,
 * the extended options in FjParamsDb$FjExtParam, search time and arrival mode, an optional cached
 * result, scroll positions, a guid and a timestamp that orders entries newest first. It converts
 * to and from the EswsPrefs search-item structures, to and from JSON, and to and from parcels
 * whose layout depends on the stored class version. The comparisons differ in scope: equals checks
 * every field, isSameSearch and matches compare what was searched at different levels of detail,
 * and isSameRoute, matchesFrom and matchesTo compare places only.
 */
package cz.welnorex.jizdnirady.db;

import android.content.Context;
import android.text.TextUtils;

import creators.ParcelableCreator;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.albedor.threeds.sdk.infrastructure.DataHelpers;

import compare.JourneyComparator;

import cz.welnorex.jizdnirady.R;
import cz.welnorex.jizdnirady.activity.MainActivity;
import cz.welnorex.jizdnirady.common.AppState;
import cz.welnorex.jizdnirady.crws.CrwsConnections$CrwsSearchConnectionsResult;
import cz.welnorex.jizdnirady.crws.CrwsDateFormatter;
import cz.welnorex.jizdnirady.crws.CrwsPlaces$CrwsObjectName;
import cz.welnorex.jizdnirady.crws.CrwsPlaces$CrwsTimetableObjectInfo;
import cz.welnorex.jizdnirady.esws.EswsPrefs$EswsPrefsAdvancedFormConnInfo;
import cz.welnorex.jizdnirady.esws.EswsPrefs$EswsPrefsItemConnInfo;
import cz.welnorex.jizdnirady.esws.EswsPrefs$EswsPrefsObjectItemInfo;
import cz.welnorex.jizdnirady.esws.EswsPrefs$EswsPrefsSearchItemInfo;
import cz.welnorex.jizdnirady.esws.EswsPrefs$EswsPrefsUserInputConnInfo;
import cz.welnorex.jizdnirady.lib.base.ApiBase$ApiParcelable;

import java.util.ArrayList;
import java.util.Arrays;

import json.JsonHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import parcel.ParcelCreator;
import parcel.ParcelReader;
import parcel.ParcelWriter;

import t5.d;
import t5.h1_2;
import t5.i_2;

import tb.c;

import text.StringUtils;

import time.DateFormatter;

public class FjParamsDb$FjParam extends ApiBase$ApiParcelable implements ParamsDbItem {
    public static final ParcelCreator CREATOR = new ParcelableCreator(13);
    public final String combId;
    public final int ttType;
    public CrwsPlaces$CrwsTimetableObjectInfo from;
    public CrwsPlaces$CrwsTimetableObjectInfo to;
    public final FjParamsDb$FjExtParam extParam;
    /**
     * Creation or restore time in milliseconds; compareTo sorts on it, and equals and hashCode
     * include it.
     */
    public long timeStamp;
    public final c searchTime;
    public final boolean isArrival;
    public CrwsConnections$CrwsSearchConnectionsResult searchResult;
    /**
     * Two entries when built by fromSearchItemInfo or the JSON constructor; withoutDepartures
     * passes null.
     */
    public final int[] scrollPositions;
    /**
     * -1 marks an entry without an assigned id: copy sets it, and parcels of version 5 or lower
     * restore it.
     */
    public final int guid;

    /**
     * Stamps the current time; the overload further down takes the timestamp explicitly and is the
     * one the copy methods that keep the stamp call.
     */
    public FjParamsDb$FjParam(String combId, int ttType, CrwsPlaces$CrwsTimetableObjectInfo from,
            CrwsPlaces$CrwsTimetableObjectInfo to, FjParamsDb$FjExtParam extParam, c searchTime, boolean isArrival,
            CrwsConnections$CrwsSearchConnectionsResult searchResult, int[] scrollPositions, int guid) {
        this.combId = combId;
        this.ttType = ttType;
        this.from = from;
        this.to = to;
        this.extParam = extParam;
        this.timeStamp = System.currentTimeMillis();
        // Both field-by-field constructors pass searchTime through DateFormatter.normalize, so
        // every copy made through them is normalized the same way.
        this.searchTime = DateFormatter.normalize(searchTime);
        this.isArrival = isArrival;
        this.searchResult = searchResult;
        this.scrollPositions = scrollPositions;
        this.guid = guid;
    }

    /**
     * Builds an entry from a stored preferences search item; vehicles is the full list of known
     * vehicle types, and the timetable type is looked up through the app's DbHolder by the item's
     * combination id.
     */
    public static FjParamsDb$FjParam fromSearchItemInfo(EswsPrefs$EswsPrefsSearchItemInfo info, AppState appState,
            ArrayList<FjParamsDb$Vehicle> vehicles) {
        // Flag packing, read back by toSearchItemInfo: no reservation is 32, low deck or
        // wheelchair share 1, low-deck transfer 2, bicycle 4, children 8; for example no
        // reservation plus bicycle gives 32 | 4 = 36.
        int flags = 0;
        if (info.getConn().getUserInput().getAdvancedForm().isNoReservation()) {
            flags = 32;
        }
        if (info.getConn().getUserInput().getAdvancedForm().isLowDeckConn()
                || info.getConn().getUserInput().getAdvancedForm().isWheelChair()) {
            flags |= 1;
        }
        if (info.getConn().getUserInput().getAdvancedForm().isLowDeckConnTr()) {
            flags |= 2;
        }
        if (info.getConn().getUserInput().getAdvancedForm().isBicycle()) {
            flags |= 4;
        }
        if (info.getConn().getUserInput().getAdvancedForm().isChildren()) {
            flags |= 8;
        }
        d agencyNames = i_2.i();
        String[] names = new String[0];
        // An empty owner-mask string leaves names empty, because splitting "" on "," would yield
        // one empty name.
        if (!info.getConn().getUserInput().getAdvancedForm().getOwnerMaskNames().isEmpty()) {
            names = info.getConn().getUserInput().getAdvancedForm().getOwnerMaskNames().split(",");
        }
        agencyNames.e(Arrays.asList(names));
        // The string form swaps commas for semicolons and gets a leading "-" when the
        // include/exclude flag is false; for "A,B" with the flag false this gives "-A;B". matches
        // removes every "-" before comparing it.
        String agenciesString = info.getConn().getUserInput().getAdvancedForm().getOwnerMaskNames().replaceAll(",", ";");
        if (!info.getConn().getUserInput().getAdvancedForm().isOwnerMaskExcludeInclude()) {
            agenciesString = StringUtils.concat("-", agenciesString);
        }
        // With no selected transport types the vehicle list stays empty; otherwise every known
        // vehicle is kept, unchanged if its id is selected and as a disabled copy if not, so
        // toSearchItemInfo can rebuild the selection from the enabled ones.
        ArrayList<FjParamsDb$Vehicle> selectedVehicles = new ArrayList<>();
        if (!info.getConn().getUserInput().getAdvancedForm().getTrTypes().isEmpty()) {
            for (FjParamsDb$Vehicle vehicle : vehicles) {
                if (info.getConn().getUserInput().getAdvancedForm().getTrTypes().contains(vehicle.id)) {
                    selectedVehicles.add(vehicle);
                } else {
                    selectedVehicles.add(new FjParamsDb$Vehicle(vehicle.name, vehicle.id, vehicle.type, false));
                }
            }
        }
        String combId = info.getCombId();
        int type = appState.getDbHolder().getTtInfos().getTtInfo(info.getCombId()).getType();
        CrwsPlaces$CrwsTimetableObjectInfo from = CrwsPlaces$CrwsTimetableObjectInfo.convertFromPrefsObjectItemInfo(
                info.getConn().getUserInput().getFrom());
        CrwsPlaces$CrwsTimetableObjectInfo to = CrwsPlaces$CrwsTimetableObjectInfo.convertFromPrefsObjectItemInfo(
                info.getConn().getUserInput().getTo());
        CrwsPlaces$CrwsTimetableObjectInfo via;
        // Only the first via of the preferences is kept; with none the via gets an empty name,
        // which toSearchItemInfo treats as no via.
        if (info.getConn().getUserInput().getAdvancedForm().getVias().isEmpty()) {
            via = new CrwsPlaces$CrwsTimetableObjectInfo("");
        } else {
            via = CrwsPlaces$CrwsTimetableObjectInfo.convertFromPrefsObjectItemInfo(
                    (EswsPrefs$EswsPrefsObjectItemInfo) info.getConn().getUserInput().getAdvancedForm().getVias().get(0));
        }
        FjParamsDb$FjExtParam extParam = new FjParamsDb$FjExtParam(via, info.getConn().getUserInput().isOnlyDirect(),
                info.getConn().getUserInput().getAdvancedForm().getMaxChange(), flags,
                info.getConn().getUserInput().getAdvancedForm().getMinTime(), i_2.k(selectedVehicles),
                new FjParamsDb$Agencies(agencyNames.f(),
                        info.getConn().getUserInput().getAdvancedForm().isOwnerMaskExcludeInclude()),
                agenciesString, info.getConn().getUserInput().getAdvancedForm().isWalkingBeginningEndOn());
        long timeStamp = info.getTimestamp().a;
        c searchDate = info.getConn().getUserInput().getSearchDate();
        boolean isArr = info.getConn().getUserInput().isArr();
        // Scroll positions restart at {0, 0}, and no cached result is attached.
        int[] scrollPositions = {0, 0};
        int id = info.getId();
        return new FjParamsDb$FjParam(combId, type, from, to, extParam, timeStamp, searchDate, isArr, null,
                scrollPositions, id);
    }

    /**
     * Same search asked for the same moment: combination id, origin and destination names, arrival
     * mode, search time and via name must agree. A place for which DataHelpers.nameStartsWith
     * reports the "#loc:" prefix is compared as just "#loc:", so two current-location entries
     * match whatever follows the prefix. Other extended options are not compared.
     */
    @Override
    public final boolean isSameSearch(ParamsDbItem item) {
        if (!(item instanceof FjParamsDb$FjParam)) {
            return false;
        }
        FjParamsDb$FjParam other = (FjParamsDb$FjParam) item;
        return JourneyComparator.areEqualStrings(this.combId, other.combId)
                && (JourneyComparator.areEqualStrings(DataHelpers.nameStartsWith(this.from, "#loc:") ? "#loc:" : this.from.getItem().getName(),
                        DataHelpers.nameStartsWith(other.from, "#loc:") ? "#loc:" : other.from.getItem().getName())
                && JourneyComparator.areEqualStrings(DataHelpers.nameStartsWith(this.to, "#loc:") ? "#loc:" : this.to.getItem().getName(),
                        !DataHelpers.nameStartsWith(other.to, "#loc:") ? other.to.getItem().getName() : "#loc:")
                && Boolean.valueOf(this.isArrival).equals(other.isArrival)
                && JourneyComparator.areEqual(this.searchTime, other.searchTime)
                && JourneyComparator.areEqualStrings(this.extParam.via.getItem().getName(),
                        other.extParam.via.getItem().getName()));
    }

    @Override
    public final boolean isArrival() {
        return this.isArrival;
    }

    /**
     * Copies every field, timestamp and guid included, under another combination id.
     */
    @Override
    public final FjParamsDb$FjParam cloneWtCombId(String combId) {
        return new FjParamsDb$FjParam(combId, this.ttType, this.from, this.to, this.extParam, this.timeStamp,
                this.searchTime, this.isArrival, this.searchResult, this.scrollPositions, this.guid);
    }

    public final FjParamsDb$FjParam withSearchResult(CrwsConnections$CrwsSearchConnectionsResult result) {
        return new FjParamsDb$FjParam(this.combId, this.ttType, this.from, this.to, this.extParam, this.timeStamp,
                this.searchTime, this.isArrival, result, this.scrollPositions, this.guid);
    }

    /**
     * The copy differs only by having guid -1.
     */
    @Override
    public final Object copy() {
        return withGuid(-1);
    }

    /**
     * Orders by timestamp descending: a newer entry sorts first, e.g. 2000 against 1000 gives -1;
     * equal stamps give 0 whatever the other fields hold.
     */
    @Override
    public final int compareTo(Object o) {
        ParamsDbItem item = (ParamsDbItem) o;
        if (this.timeStamp != item.getTimeStamp()) {
            if (this.timeStamp > item.getTimeStamp()) {
                return -1;
            }
            return 1;
        }
        return 0;
    }

    /**
     * Writes the keys the JSON constructor reads; the cached result and scroll positions are
     * written as empty strings that the constructor ignores, so a round trip drops them and
     * restamps timeStamp with the current time.
     */
    public final JSONObject createJSON() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("combId", this.combId);
        json.put("ttType", this.ttType);
        json.put("from", this.from.createJSON());
        json.put("to", this.to.createJSON());
        FjParamsDb$FjExtParam ext = this.extParam;
        JSONObject extJson = new JSONObject();
        extJson.put("via", ext.via.createJSON());
        extJson.put("directJourneysOnly", ext.directJourneysOnly);
        extJson.put("maxChanges", ext.maxChanges);
        extJson.put("flags", ext.flags);
        // Vehicle objects go into the array returned by DataHelpers.putAndNewArray, which is also
        // given minInterchangeTime; each uses the id, name, enabled and type keys that
        // FjParamsDb$Vehicle(JSONObject) reads.
        JSONArray vehiclesJson = DataHelpers.putAndNewArray(extJson, "minInterchangeTime", ext.minInterchangeTime);
        t5.e vehicleIterator = ext.vehicles.listIterator(0);
        while (vehicleIterator.hasNext()) {
            FjParamsDb$Vehicle vehicle = (FjParamsDb$Vehicle) vehicleIterator.next();
            JSONObject vehicleJson = new JSONObject();
            vehicleJson.put("id", vehicle.id);
            vehicleJson.put("name", vehicle.name);
            vehicleJson.put("enabled", vehicle.enabled);
            vehicleJson.put("type", vehicle.type);
            vehiclesJson.put(vehicleJson);
        }
        FjParamsDb$Agencies agencies = ext.agencies;
        JSONObject agenciesJson = new JSONObject();
        agenciesJson.put("checked", agencies.checked);
        JSONArray namesJson = new JSONArray();
        t5.e nameIterator = agencies.names.listIterator(0);
        while (nameIterator.hasNext()) {
            namesJson.put((String) nameIterator.next());
        }
        // The "names" key is left out when there are no agency names.
        if (namesJson.length() > 0) {
            agenciesJson.put("names", namesJson);
        }
        extJson.put("agencies", agenciesJson);
        extJson.put("agenciesString", ext.agenciesString);
        extJson.put("walkingBeginningEnd", ext.walkingBeginningEnd);
        json.put("extParam", extJson);
        json.put("timeStamp", this.timeStamp);
        // Written with CrwsDateFormatter.FORMATTER and read back with
        // CrwsDateFormatter.parseDateTime.
        json.put("searchTime", CrwsDateFormatter.FORMATTER.c(this.searchTime));
        json.put("isArrival", this.isArrival);
        json.put("connectionResults", "");
        json.put("scrollPosition", "");
        json.put("guid", this.guid);
        return json;
    }

    @Override
    public final c getSearchTime() {
        return this.searchTime;
    }

    public final FjParamsDb$FjParam withGuid(int guid) {
        return new FjParamsDb$FjParam(this.combId, this.ttType, this.from, this.to, this.extParam, this.timeStamp,
                this.searchTime, this.isArrival, this.searchResult, this.scrollPositions, guid);
    }

    /**
     * Full field equality including timestamp, guid, cached result and scroll-position contents;
     * isSameSearch and matches compare searches instead.
     */
    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        FjParamsDb$FjParam other = (FjParamsDb$FjParam) obj;
        c otherSearchTime = other.searchTime;
        FjParamsDb$FjExtParam otherExtParam = other.extParam;
        String otherCombId = other.combId;
        if (this.ttType != other.ttType) {
            return false;
        }
        if (this.timeStamp != other.timeStamp) {
            return false;
        }
        if (this.isArrival != other.isArrival) {
            return false;
        }
        String ownCombId = this.combId;
        if (ownCombId != null ? !ownCombId.equals(otherCombId) : otherCombId != null) {
            return false;
        }
        CrwsPlaces$CrwsTimetableObjectInfo ownFrom = this.from;
        if (ownFrom != null ? !ownFrom.equals(other.from) : other.from != null) {
            return false;
        }
        CrwsPlaces$CrwsTimetableObjectInfo ownTo = this.to;
        if (ownTo != null ? !ownTo.equals(other.to) : other.to != null) {
            return false;
        }
        FjParamsDb$FjExtParam ownExtParam = this.extParam;
        if (ownExtParam != null ? !ownExtParam.equals(otherExtParam) : otherExtParam != null) {
            return false;
        }
        c ownSearchTime = this.searchTime;
        if (ownSearchTime != null ? !ownSearchTime.equals(otherSearchTime) : otherSearchTime != null) {
            return false;
        }
        CrwsConnections$CrwsSearchConnectionsResult ownResult = this.searchResult;
        if (ownResult != null ? !ownResult.equals(other.searchResult) : other.searchResult != null) {
            return false;
        }
        if (this.guid != other.guid) {
            return false;
        }
        return Arrays.equals(this.scrollPositions, other.scrollPositions);
    }

    @Override
    public final int getTtType() {
        return this.ttType;
    }

    @Override
    public final String getCombId() {
        return this.combId;
    }

    @Override
    public final int getGuid() {
        return this.guid;
    }

    @Override
    public final long getTimeStamp() {
        return this.timeStamp;
    }

    /**
     * Folds the same fields as equals with multiplier 31; the long timestamp is reduced to an int
     * by XOR of its high and low halves.
     */
    @Override
    public final int hashCode() {
        String ownCombId = this.combId;
        int result = ((ownCombId != null ? ownCombId.hashCode() : 0) * 31 + this.ttType) * 31;
        CrwsPlaces$CrwsTimetableObjectInfo ownFrom = this.from;
        int result2 = (result + (ownFrom != null ? ownFrom.hashCode() : 0)) * 31;
        CrwsPlaces$CrwsTimetableObjectInfo ownTo = this.to;
        int result3 = (result2 + (ownTo != null ? ownTo.hashCode() : 0)) * 31;
        FjParamsDb$FjExtParam ownExtParam = this.extParam;
        int result4 = (result3 + (ownExtParam != null ? ownExtParam.hashCode() : 0)) * 31;
        long ownTimeStamp = this.timeStamp;
        c ownSearchTime = this.searchTime;
        int result5 = (((result4 + (int) (ownTimeStamp ^ ownTimeStamp >>> 32)) * 31
                + (ownSearchTime != null ? ownSearchTime.hashCode() : 0)) * 31 + (this.isArrival ? 1 : 0)) * 31;
        CrwsConnections$CrwsSearchConnectionsResult ownResult = this.searchResult;
        int result6 = (result5 + (ownResult != null ? ownResult.hashCode() : 0)) * 31;
        return (Arrays.hashCode(this.scrollPositions) + result6) * 31 + this.guid;
    }

    /**
     * True when the combination id agrees and either both the given name and the origin carry the
     * "#loc:" prefix, or the origin name with its region removed equals name and
     * CrwsPlaces$CrwsObjectName.getListId of the origin name equals id.
     */
    public final boolean matchesFrom(int id, String combId, String name) {
        if (JourneyComparator.areEqualStrings(this.combId, combId) && name.startsWith("#loc:")
                && DataHelpers.nameStartsWith(this.from, "#loc:")) {
            return true;
        }
        if (JourneyComparator.areEqual(this.combId, combId)
                && JourneyComparator.areEqual(CrwsPlaces$CrwsObjectName.getNameWithoutRegion(this.from.getItem().getName()), name)
                && CrwsPlaces$CrwsObjectName.getListId(this.from.getItem().getName()) == id) {
            return true;
        }
        return false;
    }

    /**
     * Compares only combination id and exact origin and destination names, without the "#loc:"
     * handling the other comparisons use.
     */
    public final boolean isSameRoute(ParamsDbItem item) {
        if (!(item instanceof FjParamsDb$FjParam)
                || !JourneyComparator.areEqual(this.combId, ((FjParamsDb$FjParam) item).combId)
                || !JourneyComparator.areEqual(this.from.getItem().getName(),
                        ((FjParamsDb$FjParam) item).from.getItem().getName())
                || !JourneyComparator.areEqual(this.to.getItem().getName(),
                        ((FjParamsDb$FjParam) item).to.getItem().getName())) {
            return false;
        }
        return true;
    }

    /**
     * Reverse of fromSearchItemInfo, building the preferences tree from the inside out: advanced
     * form, user input, connection info, then the search item with id -1, type 1 and the stored
     * timestamp wrapped in c.
     */
    @Override
    public final EswsPrefs$EswsPrefsSearchItemInfo toSearchItemInfo(Context context) {
        r0.Checks.checkNonnegative(4, "initialCapacity");
        // At most one via goes into this capacity-4 array; viaCount tells i_2.h how many slots are
        // filled.
        Object[] vias = new Object[4];
        FjParamsDb$FjExtParam ext = this.extParam;
        CrwsPlaces$CrwsTimetableObjectInfo via = ext.via;
        int viaCount;
        if (via != null && !via.getItem().getName().isEmpty()) {
            EswsPrefs$EswsPrefsObjectItemInfo viaInfo = ext.via.convertToPrefsObjectItemInfo(context);
            vias[0] = viaInfo;
            viaCount = 1;
        } else {
            viaCount = 0;
        }
        // Only enabled vehicles contribute their id to the transport-type list, the inverse of
        // fromSearchItemInfo marking unselected vehicles disabled.
        d trTypes = i_2.i();
        t5.e vehicleIterator = ext.vehicles.listIterator(0);
        while (vehicleIterator.hasNext()) {
            FjParamsDb$Vehicle vehicle = (FjParamsDb$Vehicle) vehicleIterator.next();
            if (vehicle.enabled) {
                trTypes.a(vehicle.id);
            }
        }
        StringBuilder ownerMaskNames = new StringBuilder();
        FjParamsDb$Agencies agencies = ext.agencies;
        i_2 names;
        boolean ownerMaskExcludeInclude;
        // Agency names are joined with commas, e.g. A and B give "A,B"; with no agency filter or
        // no names the mask string stays empty and the include/exclude flag defaults to true.
        if (agencies != null && !(names = agencies.names).isEmpty()) {
            ownerMaskExcludeInclude = agencies.checked;
            t5.e nameIterator = names.listIterator(0);
            boolean firstName = true;
            while (nameIterator.hasNext()) {
                String name = (String) nameIterator.next();
                if (!firstName) {
                    ownerMaskNames.append(",");
                    ownerMaskNames.append(name);
                } else {
                    ownerMaskNames.append(name);
                }
                firstName = false;
            }
        } else {
            ownerMaskExcludeInclude = true;
        }
        FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        int initState = MainActivity.initState;
        long maxArcLength = remoteConfig.getLong("maxArcLengthFrom");
        // The remote-config value maxArcLengthFrom applies only when walking at the start and end
        // is allowed and the value is positive; e.g. 500 with walking on passes 500, otherwise -1
        // is passed.
        int maxArcLengthFrom = ext.walkingBeginningEnd && maxArcLength > 0L ? (int) maxArcLength : -1;
        EswsPrefs$EswsPrefsObjectItemInfo fromInfo = this.from.convertToPrefsObjectItemInfo(context);
        EswsPrefs$EswsPrefsObjectItemInfo toInfo = this.to.convertToPrefsObjectItemInfo(context);
        boolean onlyDirect = ext.directJourneysOnly;
        h1_2 viaList = i_2.h(viaCount, vias);
        int maxChange = ext.maxChanges;
        int minTime = ext.minInterchangeTime;
        int flags = ext.flags;
        // Unpacks the bits set in fromSearchItemInfo; bit 1 feeds both low deck and wheelchair
        // because both were merged into it there.
        boolean noReservation = (flags & 0x20) != 0;
        boolean lowDeckConn = (flags & 1) != 0;
        boolean lowDeckConnTr = (flags & 2) != 0;
        boolean wheelChair = (flags & 1) != 0;
        boolean children = (flags & 8) != 0;
        boolean bicycle = (flags & 4) != 0;
        h1_2 trTypeList = trTypes.f();
        EswsPrefs$EswsPrefsAdvancedFormConnInfo advancedForm = new EswsPrefs$EswsPrefsAdvancedFormConnInfo(viaList,
                maxChange, minTime, noReservation, lowDeckConn, lowDeckConnTr, wheelChair, children, bicycle,
                ownerMaskNames.toString(), ownerMaskExcludeInclude, trTypeList, maxArcLengthFrom);
        EswsPrefs$EswsPrefsUserInputConnInfo userInput = new EswsPrefs$EswsPrefsUserInputConnInfo(fromInfo, toInfo,
                this.searchTime, this.isArrival, onlyDirect, advancedForm);
        EswsPrefs$EswsPrefsItemConnInfo conn = new EswsPrefs$EswsPrefsItemConnInfo(userInput);
        return new EswsPrefs$EswsPrefsSearchItemInfo(-1, this.combId, 1, new c(this.timeStamp), conn, null);
    }

    /**
     * Same rule as matchesFrom, applied to the destination.
     */
    public final boolean matchesTo(int id, String combId, String name) {
        if (JourneyComparator.areEqualStrings(this.combId, combId) && name.startsWith("#loc:")
                && DataHelpers.nameStartsWith(this.to, "#loc:")) {
            return true;
        }
        if (JourneyComparator.areEqual(this.combId, combId)
                && JourneyComparator.areEqual(CrwsPlaces$CrwsObjectName.getNameWithoutRegion(this.to.getItem().getName()), name)
                && CrwsPlaces$CrwsObjectName.getListId(this.to.getItem().getName()) == id) {
            return true;
        }
        return false;
    }

    /**
     * Time-independent comparison: same combination id, origin and destination (equal names or
     * both "#loc:"), then equal via name, direct flag, maximum changes, flags with bit 0x10
     * ignored, minimum interchange time, agency string with every "-" removed, and vehicle list.
     * Search time and arrival mode are not compared.
     */
    @Override
    public final boolean matches(ParamsDbItem item) {
        if (!(item instanceof FjParamsDb$FjParam)) {
            return false;
        }
        FjParamsDb$FjParam other = (FjParamsDb$FjParam) item;
        FjParamsDb$FjExtParam otherExt = other.extParam;
        if (JourneyComparator.areEqual(this.combId, other.combId)
                && (JourneyComparator.areEqual(this.from.getItem().getName(), other.from.getItem().getName())
                        || DataHelpers.nameStartsWith(this.from, "#loc:") && DataHelpers.nameStartsWith(other.from, "#loc:"))
                && (JourneyComparator.areEqual(this.to.getItem().getName(), other.to.getItem().getName())
                        || DataHelpers.nameStartsWith(this.to, "#loc:") && DataHelpers.nameStartsWith(other.to, "#loc:"))) {
            FjParamsDb$FjExtParam ownExt = this.extParam;
            if (JourneyComparator.areEqual(ownExt.via.getItem().getName(), otherExt.via.getItem().getName())
                    && Boolean.valueOf(ownExt.directJourneysOnly).equals(otherExt.directJourneysOnly)
                    && Integer.valueOf(ownExt.maxChanges).equals(otherExt.maxChanges)
                    && Integer.valueOf(ownExt.flags & ~0x10).equals(otherExt.flags & ~0x10)
                    && Integer.valueOf(ownExt.minInterchangeTime).equals(otherExt.minInterchangeTime)
                    && JourneyComparator.areEqual(ownExt.agenciesString.replaceAll("-", ""),
                            otherExt.agenciesString.replaceAll("-", ""))
                    && ownExt.vehicles.equals(otherExt.vehicles)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final void save(ParcelWriter parcelWriter, int flags) {
        // Newest parcel layout; the order must match the non-legacy branches of the parcel
        // constructor.
        parcelWriter.write(this.combId);
        parcelWriter.write(this.ttType);
        parcelWriter.write(this.from, flags);
        parcelWriter.write(this.to, flags);
        parcelWriter.write(this.extParam, flags);
        parcelWriter.write(this.timeStamp);
        parcelWriter.writeOpt(this.searchTime);
        parcelWriter.write(this.isArrival);
        parcelWriter.writeOpt(this.searchResult, flags);
        parcelWriter.writeOpt(this.scrollPositions);
        parcelWriter.write(this.guid);
    }

    /**
     * Drops the cached result and scroll positions; this goes through the constructor that stamps
     * the current time, so the copy also gets a new timestamp.
     */
    @Override
    public final ParamsDbItem withoutDepartures() {
        return new FjParamsDb$FjParam(this.combId, this.ttType, this.from, this.to, this.extParam, this.searchTime,
                this.isArrival, null, null, this.guid);
    }

    /**
     * Origin, optional via and destination on separate lines with regions stripped; a "#loc:"
     * place shows the fj_param_my_location string.
     */
    @Override
    public final String getDisplayName(Context context) {
        StringBuilder sbName = new StringBuilder();
        if (DataHelpers.nameStartsWith(this.from, "#loc:")) {
            sbName.append(context.getResources().getString(R.string.fj_param_my_location));
        } else {
            sbName.append(CrwsPlaces$CrwsObjectName.getNameWithoutRegion(this.from.getItem().getName()));
        }
        if (!TextUtils.isEmpty(this.extParam.via.getItem().getName())) {
            sbName.append('\n');
            sbName.append(CrwsPlaces$CrwsObjectName.getNameWithoutRegion(this.extParam.via.getItem().getName()));
        }
        sbName.append('\n');
        if (DataHelpers.nameStartsWith(this.to, "#loc:")) {
            sbName.append(context.getResources().getString(R.string.fj_param_my_location));
        } else {
            sbName.append(CrwsPlaces$CrwsObjectName.getNameWithoutRegion(this.to.getItem().getName()));
        }
        return sbName.toString();
    }

    /**
     * Keeps the given timestamp instead of stamping the current time.
     */
    public FjParamsDb$FjParam(String combId, int ttType, CrwsPlaces$CrwsTimetableObjectInfo from,
            CrwsPlaces$CrwsTimetableObjectInfo to, FjParamsDb$FjExtParam extParam, long timeStamp, c searchTime,
            boolean isArrival, CrwsConnections$CrwsSearchConnectionsResult searchResult, int[] scrollPositions,
            int guid) {
        this.combId = combId;
        this.ttType = ttType;
        this.from = from;
        this.to = to;
        this.extParam = extParam;
        this.timeStamp = timeStamp;
        this.searchTime = DateFormatter.normalize(searchTime);
        this.isArrival = isArrival;
        this.searchResult = searchResult;
        this.scrollPositions = scrollPositions;
        this.guid = guid;
    }

    public FjParamsDb$FjParam(JSONObject obj) throws JSONException {
        this.combId = JsonHelper.optString("combId", obj);
        this.ttType = obj.optInt("ttType");
        this.from = new CrwsPlaces$CrwsTimetableObjectInfo(JsonHelper.optJSONObject("from", obj));
        this.to = new CrwsPlaces$CrwsTimetableObjectInfo(JsonHelper.optJSONObject("to", obj));
        this.extParam = new FjParamsDb$FjExtParam(JsonHelper.optJSONObject("extParam", obj));
        // The stored "timeStamp" key is ignored, so the entry counts as created now.
        this.timeStamp = System.currentTimeMillis();
        // getString throws JSONException when "searchTime" is missing, so unlike the optional keys
        // it is required.
        this.searchTime = CrwsDateFormatter.parseDateTime(obj.getString("searchTime"));
        this.isArrival = obj.optBoolean("isArrival");
        this.searchResult = null;
        this.scrollPositions = new int[]{0, 0};
        this.guid = obj.optInt("guid");
    }

    /**
     * Reads layouts by stored class version: up to 4 places are plain names, up to 1 the extended
     * options are inline, up to 2 search state is absent, up to 5 there is no guid.
     */
    public FjParamsDb$FjParam(ParcelReader parcelReader) {
        this.combId = parcelReader.readString();
        this.ttType = parcelReader.readInt();
        if (parcelReader.getClassVersion(FjParamsDb$FjParam.class.getName()) <= 4) {
            String fromName = parcelReader.readString();
            String toName = parcelReader.readString();
            this.from = new CrwsPlaces$CrwsTimetableObjectInfo(fromName);
            this.to = new CrwsPlaces$CrwsTimetableObjectInfo(toName);
        } else {
            ParcelCreator objectInfoCreator = CrwsPlaces$CrwsTimetableObjectInfo.CREATOR;
            this.from = (CrwsPlaces$CrwsTimetableObjectInfo) parcelReader.readObject(objectInfoCreator);
            this.to = (CrwsPlaces$CrwsTimetableObjectInfo) parcelReader.readObject(objectInfoCreator);
        }
        // Legacy layout: via name, maximum changes, flags and one int that is read and dropped,
        // then the timestamp. The extended options are rebuilt with direct-only off, interchange
        // time -1, h1_2.e for vehicles and agencies, and walking allowed.
        if (parcelReader.getClassVersion(FjParamsDb$FjParam.class.getName()) <= 1) {
            String viaName = parcelReader.readString();
            int maxChanges = parcelReader.readInt();
            int flags = parcelReader.readInt();
            parcelReader.readInt();
            this.timeStamp = parcelReader.readLong();
            TextUtils.isEmpty(viaName);
            CrwsPlaces$CrwsTimetableObjectInfo via = new CrwsPlaces$CrwsTimetableObjectInfo(viaName);
            t5.e emptyIterator = i_2.b;
            h1_2 emptyList = h1_2.e;
            FjParamsDb$Agencies agencies = new FjParamsDb$Agencies(emptyList, false);
            this.extParam = new FjParamsDb$FjExtParam(via, false, maxChanges, flags, -1, emptyList, agencies, "", true);
        } else {
            this.extParam = (FjParamsDb$FjExtParam) parcelReader.readObject(FjParamsDb$FjExtParam.CREATOR);
            this.timeStamp = parcelReader.readLong();
        }
        // Before version 3 no search time was stored, so searchTime stays null, the mode is
        // departure and scroll positions reset to {0, 0}.
        if (parcelReader.getClassVersion(FjParamsDb$FjParam.class.getName()) <= 2) {
            this.searchTime = null;
            this.isArrival = false;
            this.searchResult = null;
            this.scrollPositions = new int[]{0, 0};
        } else {
            this.searchTime = parcelReader.readOptDateTime();
            this.isArrival = parcelReader.readBoolean();
            this.searchResult = (CrwsConnections$CrwsSearchConnectionsResult) parcelReader.readOptObject(
                    CrwsConnections$CrwsSearchConnectionsResult.CREATOR);
            this.scrollPositions = parcelReader.readOptIntArray();
        }
        if (parcelReader.getClassVersion(FjParamsDb$FjParam.class.getName()) <= 5) {
            this.guid = -1;
        } else {
            this.guid = parcelReader.readInt();
        }
    }
}
