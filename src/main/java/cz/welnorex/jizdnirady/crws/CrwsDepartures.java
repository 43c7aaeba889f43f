/*
 * Requests and results for station departure boards and for the route data of single trains.
 * CrwsSearchDepartureTableParam builds a departureTables request. Its reply becomes a
 * CrwsSearchDepartureTableResult holding a CrwsDepartureTableInfo, which is a list of
 * CrwsDepartureTrain rows plus the legends collected from them. CrwsGetTrainDataParam and
 * CrwsMapTrainDataAuxDescParam ask for one train's route, and their results parse it into a
 * CrwsTrainDataInfo. While that happens, a route filter records the index of the requested
 * station, which then drives the map checks and the from and to indices. Each class writes its
 * fields to a parcel in the order its reader constructor reads them, and two classes use the
 * parcel class version to read an older layout.
 */
package cz.welnorex.jizdnirady.crws;

import android.text.TextUtils;
import cz.welnorex.jizdnirady.lib.base.ApiBase;
import cz.welnorex.jizdnirady.lib.task.TaskContext;
import cz.welnorex.jizdnirady.lib.task.TaskErrors;
import cz.welnorex.jizdnirady.lib.task.TaskInterfaces;
import time.DateConstants;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import json.JsonHelper;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import core.AppHolder;
import parcel.ParcelCreator;
import parcel.ParcelReader;
import parcel.ParcelWriter;
import util.JourneyComparator;

/**
 * Holder of the CrwsDepartures nested classes.
 */
public class CrwsDepartures {

    /**
     * Parsed departure board: the board's identifiers and flags, a reference time, the origin
     * objects, the train rows and the legends those rows use.
     */
    public static class CrwsDepartureTableInfo extends ApiBase.ApiParcelable {

        /**
         * Creator number 25, which CrwsCreators.readFrom maps to this class.
         */
        public static final ParcelCreator CREATOR = new CrwsCreators(25);
        private final String combId;
        private final int result;
        private final int flags;
        private final time.DateTime ref;
        private final CrwsPlaces.CrwsObjectsInfo fromObjects;
        private final collect.ImmutableList records;
        private final int countAdded;
        private final collect.ImmutableList legends;

        public CrwsDepartureTableInfo(JSONObject json) throws JSONException {
            this.combId = JsonHelper.optString("combId", json);
            this.result = json.optInt("result");
            this.flags = json.optInt("flags");
            String refText = JsonHelper.optString("ref", json);
            // A missing or empty ref becomes DateConstants.EMPTY rather than null, the same value
            // the search param checks to leave out its time.
            if (TextUtils.isEmpty(refText)) {
                this.ref = DateConstants.EMPTY;
            } else {
                // Otherwise ref is parsed with the yyyy-MM-dd'T'HH:mm:ss pattern, and malformed
                // text throws from the Joda parser.
                this.ref = CrwsDateFormatter.dateTimeParser.a(refText);
            }
            // fromObjects is looked up with JsonHelper.getObject instead of an opt lookup, and the
            // result is handed straight to CrwsObjectsInfo.
            this.fromObjects = new CrwsPlaces.CrwsObjectsInfo(JsonHelper.getObject("fromObjects", json));
            r0.Checks.checkNonnegative(4, "initialCapacity");
            Object[] elements = new Object[4];
            JSONArray array = JsonHelper.getArray("records", json);
            int size = 0;
            // Rows are gathered into a buffer with an initial capacity of 4. When the next row
            // would not fit, Arrays.copyOf grows the buffer to the capacity t5.b.c returns.
            for (int i = 0; i < array.length(); i++) {
                // records without train info are skipped
                if (!array.getJSONObject(i).isNull("info")) {
                    // Only kept rows count toward size. When rows are skipped, indices in records
                    // no longer match indices in the JSON array; for example, a null info at
                    // position 1 puts JSON row 2 at index 1.
                    CrwsDepartures.CrwsDepartureTrain train = new CrwsDepartures.CrwsDepartureTrain(array.getJSONObject(i));
                    int newSize = size + 1;
                    if (elements.length < newSize) {
                        elements = Arrays.copyOf(elements, t5.b.c(elements.length, newSize));
                    }
                    elements[size] = train;
                    size = newSize;
                }
            }
            // The list is built from the first size slots only.
            this.records = collect.ImmutableList.h(size, elements);
            this.countAdded = json.optInt("countAdded");
            // The legends are gathered in a HashSet, so equal legends used by several trains
            // appear once. sortAndCreateList then gives the stored order.
            HashSet<CrwsTrains.CrwsLegend> legendSet = new HashSet<>();
            // This runs after records is assigned, so the legends come only from the kept rows.
            t5.e iterator = this.records.listIterator(0);
            while (iterator.hasNext()) {
                ((CrwsDepartures.CrwsDepartureTrain) iterator.next()).getInfo().addLegends(legendSet);
            }
            this.legends = CrwsTrains.CrwsLegend.sortAndCreateList(legendSet);
        }

        /**
         * Reads the fields in save's order. The legends are read back from the parcel rather than
         * collected again from the rows.
         */
        public CrwsDepartureTableInfo(ParcelReader reader) {
            this.combId = reader.readString();
            this.result = reader.readInt();
            this.flags = reader.readInt();
            this.ref = reader.readDateTime();
            this.fromObjects = (CrwsPlaces.CrwsObjectsInfo) reader.readObject(CrwsPlaces.CrwsObjectsInfo.CREATOR);
            this.records = reader.readImmutableList(CrwsDepartures.CrwsDepartureTrain.CREATOR);
            this.countAdded = reader.readInt();
            this.legends = reader.readImmutableList(CrwsTrains.CrwsLegend.CREATOR);
        }

        public String getCombId() {
            return this.combId;
        }

        public int getCountAdded() {
            return this.countAdded;
        }

        public int getFlags() {
            return this.flags;
        }

        public CrwsPlaces.CrwsObjectsInfo getFromObjects() {
            return this.fromObjects;
        }

        public collect.ImmutableList getLegends() {
            return this.legends;
        }

        public collect.ImmutableList<CrwsDepartures.CrwsDepartureTrain> getRecords() {
            return this.records;
        }

        public time.DateTime getRef() {
            return this.ref;
        }

        public int getResult() {
            return this.result;
        }

        @Override
        public void save(ParcelWriter writer, int parcelFlags) {
            // Layout: combId, result, flags, ref, fromObjects, records, countAdded, legends. The
            // reader constructor must match it field by field.
            writer.write(this.combId);
            writer.write(this.result);
            writer.write(this.flags);
            writer.write(this.ref);
            writer.write(this.fromObjects, parcelFlags);
            writer.write(this.records, parcelFlags);
            writer.write(this.countAdded);
            writer.write(this.legends, parcelFlags);
        }
    }

    /**
     * One row of a departure board: train info, scheduled time, delay data, destination and
     * direction names, stand and track, and a local timestamp of when the row was built from JSON.
     */
    public static class CrwsDepartureTrain extends ApiBase.ApiParcelable {

        /**
         * This is the version number the reader constructor compares against, written there as the
         * literal 1. Parcels up to that version have no timestamp.
         */
        public static final int LEGACY_VERSION_1 = 1;
        public static final ParcelCreator CREATOR = new CrwsCreators(26);
        private final String text;
        private final CrwsTrains.CrwsTrainInfo info;
        private final String owner;
        private final time.DateTime dateTime;
        private final boolean blink;
        private final int delay;
        private final String delayTxt;
        private final boolean fromTable;
        private final String delayQuery;
        private final String destination;
        private final collect.ImmutableList direction;
        private final String stand;
        private final String track;
        private final String idsLine;
        private final int flags;
        private final long key;
        private final int station;
        private long timestamp;

        public CrwsDepartureTrain(JSONObject json) throws JSONException {
            this.text = JsonHelper.optString("text", json);
            // info is read with getObject. The board constructor builds a row only when info is
            // not null.
            this.info = new CrwsTrains.CrwsTrainInfo(JsonHelper.getObject("info", json));
            this.owner = JsonHelper.optString("owner", json);
            // dateTime uses getString, so a missing key throws JSONException. An empty string
            // passes through CrwsDateFormatter.parse and yields null.
            this.dateTime = CrwsDateFormatter.parse(json.getString("dateTime"));
            this.blink = json.optBoolean("blink");
            // delay reads as 0 when absent. hasDelay treats only -1 as an unknown delay.
            this.delay = json.optInt("delay");
            this.delayTxt = JsonHelper.optString("delayTxt", json);
            this.fromTable = json.optBoolean("fromTable");
            this.delayQuery = JsonHelper.optString("delayQuery", json);
            this.destination = JsonHelper.optString("destination", json);
            r0.Checks.checkNonnegative(4, "initialCapacity");
            Object[] elements = new Object[4];
            // direction is a string array copied in order into an immutable list, with the same
            // growing buffer as the board rows.
            JSONArray array = JsonHelper.getArray("direction", json);
            int size = 0;
            for (int i = 0; i < array.length(); i++) {
                String string = array.getString(i);
                int newSize = size + 1;
                if (elements.length < newSize) {
                    elements = Arrays.copyOf(elements, t5.b.c(elements.length, newSize));
                }
                elements[size] = string;
                size = newSize;
            }
            this.direction = collect.ImmutableList.h(size, elements);
            this.stand = JsonHelper.optString("stand", json);
            this.track = JsonHelper.optString("track", json);
            this.idsLine = JsonHelper.optString("idsLine", json);
            this.flags = json.optInt("flags");
            this.key = json.optLong("key");
            this.station = json.optInt("station");
            // timestamp is the device clock in milliseconds when the row is parsed. It is the only
            // field not taken from the JSON.
            this.timestamp = System.currentTimeMillis();
        }

        public CrwsDepartureTrain(ParcelReader reader) {
            this.text = reader.readString();
            this.info = (CrwsTrains.CrwsTrainInfo) reader.readObject(CrwsTrains.CrwsTrainInfo.CREATOR);
            this.owner = reader.readString();
            this.dateTime = reader.readDateTime();
            this.blink = reader.readBoolean();
            this.delay = reader.readInt();
            this.delayTxt = reader.readString();
            this.fromTable = reader.readBoolean();
            this.delayQuery = reader.readString();
            this.destination = reader.readString();
            this.direction = reader.readStrings();
            this.stand = reader.readString();
            this.track = reader.readString();
            this.idsLine = reader.readString();
            this.flags = reader.readInt();
            this.key = reader.readLong();
            this.station = reader.readInt();
            // older parcels carry no timestamp
            if (reader.getClassVersion(CrwsDepartures.CrwsDepartureTrain.class.getName()) <= 1) {
                // Long.MIN_VALUE marks rows restored from a version 1 parcel, whose creation time
                // is unknown.
                this.timestamp = Long.MIN_VALUE;
            } else {
                this.timestamp = reader.readLong();
            }
        }

        public boolean getBlink() {
            return this.blink;
        }

        public time.DateTime getDateTime() {
            return this.dateTime;
        }

        public int getDelay() {
            return this.delay;
        }

        public String getDelayQuery() {
            return this.delayQuery;
        }

        public String getDelayTxt() {
            return this.delayTxt;
        }

        public String getDestination() {
            return this.destination;
        }

        public collect.ImmutableList getDirection() {
            return this.direction;
        }

        public int getFlags() {
            return this.flags;
        }

        public boolean getFromTable() {
            return this.fromTable;
        }

        public String getIdsLine() {
            return this.idsLine;
        }

        public CrwsTrains.CrwsTrainInfo getInfo() {
            return this.info;
        }

        public long getKey() {
            return this.key;
        }

        /**
         * The three name getters differ only in the form argument: 2 here, 1 in getName and 0 in
         * getShortName. Each passes a null station and the transport type derived from info's id.
         */
        public String getLongName() {
            return CrwsDateFormatter.formatName(
                    this.info.getType(),
                    this.info.getNum1(),
                    this.info.getNum2(),
                    getIdsLine(),
                    CrwsTrains.CrwsTrainInfo.getTrTypeFromTrTypeId(this.info.getId()),
                    2,
                    null);
        }

        /**
         * Same composition with form 1.
         */
        public String getName() {
            return CrwsDateFormatter.formatName(this.info.getType(), this.info.getNum1(), this.info.getNum2(), getIdsLine(), CrwsTrains.CrwsTrainInfo.getTrTypeFromTrTypeId(this.info.getId()), 1, null);
        }

        public String getOwner() {
            return this.owner;
        }

        /**
         * Same composition with form 0.
         */
        public String getShortName() {
            return CrwsDateFormatter.formatName(this.info.getType(), this.info.getNum1(), this.info.getNum2(), getIdsLine(), CrwsTrains.CrwsTrainInfo.getTrTypeFromTrTypeId(this.info.getId()), 0, null);
        }

        public String getStand() {
            return this.stand;
        }

        public int getStation() {
            return this.station;
        }

        public String getText() {
            return this.text;
        }

        public long getTimestamp() {
            return this.timestamp;
        }

        public String getTrack() {
            return this.track;
        }

        /**
         * -1 is the marker for an unknown delay. 0 counts as a known delay of zero minutes, and a
         * missing JSON key also gives 0.
         */
        public boolean hasDelay() {
            return this.delay != -1;
        }

        /**
         * The scheduled time is shifted by the delay minutes when useDelay is set and a delay is
         * known. When withMargin is set, it is shifted further by 10. The result is then compared with
         * a newly created time.DateTime. Example: a delay of 5 with both flags passes 5 and then 10 to L.
         */
        public boolean hasLeft(boolean useDelay, boolean withMargin) {
            time.DateTime now;
            time.DateTime start = this.dateTime;
            // minutes stays 0 when useDelay is false or the delay is -1, so the scheduled time is
            // used unchanged.
            int minutes = 0;
            if (useDelay && hasDelay()) {
                minutes = getDelay();
            }
            // dateTime must be non-null here, because L is called on it directly. A row parsed
            // from an empty dateTime text holds null.
            time.DateTime departure = start.L(minutes);
            if (withMargin) {
                departure = departure.L(10);
                now = new time.DateTime();
            } else {
                now = new time.DateTime();
            }
            return departure.i(now);
        }

        @Override
        public void save(ParcelWriter writer, int parcelFlags) {
            // The layout mirrors the reader constructor, with timestamp last. That last field is
            // the one the version check skips for version 1 parcels.
            writer.write(this.text);
            writer.write(this.info, parcelFlags);
            writer.write(this.owner);
            writer.write(this.dateTime);
            writer.write(this.blink);
            writer.write(this.delay);
            writer.write(this.delayTxt);
            writer.write(this.fromTable);
            writer.write(this.delayQuery);
            writer.write(this.destination);
            writer.writeStrings(this.direction);
            writer.write(this.stand);
            writer.write(this.track);
            writer.write(this.idsLine);
            writer.write(this.flags);
            writer.write(this.key);
            writer.write(this.station);
            writer.write(this.timestamp);
        }

    }

    /**
     * Request for the full route data of one train, found by timetable index and train number, for
     * a station and date. It serves as both the trip-detail param and the map param.
     */
    public static class CrwsGetTrainDataParam extends CrwsBase.CrwsParam implements CrwsTrains.ICrwsGetTripDetailParam, CrwsTrains.ICrwsGetJourneyForMapParam {

        /**
         * Creator number 27 in CrwsCreators.readFrom.
         */
        public static final ParcelCreator CREATOR = new CrwsCreators(27);
        private final String combId;
        private final int ttIndex;
        private final int train;
        private final int station;
        private final time.DateTime dateTime;
        private final boolean isArr;
        private final String delayQuery;
        private final boolean withCoors;
        private final boolean canShowIdsLine;

        public CrwsGetTrainDataParam(String combId, int ttIndex, int train, int station, time.DateTime dateTime, boolean isArr, String delayQuery, boolean withCoors, boolean canShowIdsLine) {
            this.combId = combId;
            this.ttIndex = ttIndex;
            this.train = train;
            this.station = station;
            this.dateTime = dateTime;
            this.isArr = isArr;
            this.delayQuery = delayQuery;
            this.withCoors = withCoors;
            this.canShowIdsLine = canShowIdsLine;
        }

        @Override
        public void addPathSegments(CrwsContext environment, TaskInterfaces.ITask taskContext, List<String> list) {
            // Path: combId/trains/ttIndex/train. For example, combId X, ttIndex 3 and train 41
            // give X/trains/3/41.
            list.add(this.combId);
            list.add("trains");
            list.add(String.valueOf(this.ttIndex));
            list.add(String.valueOf(this.train));
        }

        @Override
        public void addQueryParams(CrwsContext environment, TaskInterfaces.ITask taskContext, Map<String, String> map) {
            map.put("station", String.valueOf(this.station));
            // Only the date part of dateTime is sent, formatted as yyyy-MM-dd.
            map.put("date", CrwsDateFormatter.dateFormat.c(this.dateTime));
            // isArr goes out as the text true or false.
            map.put("isArr", String.valueOf(this.isArr));
            // remMask is one of two fixed numbers sent as decimal text, the larger one when ids
            // lines may be shown.
            map.put("remMask", String.valueOf(!this.canShowIdsLine ? 1073804287 : 1074328575));
            if (this.withCoors) {
                // ttDetails switches between two fixed long values on withCoors.
                // CrwsMapTrainDataAuxDescParam sends the same pair.
                map.put("ttDetails", String.valueOf(3170534137670967585L));
            } else {
                map.put("ttDetails", String.valueOf(2314991083395751971L));
            }
        }

        @Override
        public CrwsDepartures.CrwsGetTrainDataResult createErrorResult(CrwsContext environment, TaskInterfaces.ITask taskContext, TaskErrors.ITaskError error) {
            // Error results get no info and an index of -1, which makes canShowOnMap return false.
            return new CrwsDepartures.CrwsGetTrainDataResult(this, error, null, -1);
        }

        @Override
        public CrwsDepartures.CrwsGetTrainDataResult createResult(CrwsContext environment, TaskInterfaces.ITask taskContext, JSONObject json) throws JSONException {
            return new CrwsDepartures.CrwsGetTrainDataResult(this, json);
        }

        @Override
        public CrwsDepartures.CrwsGetTrainDataParam cloneWithCoors(boolean withCoors) {
            // Copies every field except withCoors, so the copy differs from this param in equals
            // exactly when the flag changes.
            return new CrwsDepartures.CrwsGetTrainDataParam(this.combId, this.ttIndex, this.train, this.station, this.dateTime, this.isArr, this.delayQuery, withCoors, this.canShowIdsLine);
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof CrwsDepartures.CrwsGetTrainDataParam)) {
                return false;
            }
            CrwsDepartures.CrwsGetTrainDataParam crwsGetTrainDataParam = (CrwsDepartures.CrwsGetTrainDataParam) obj;
            // All nine fields take part. They are the same set that hashCode mixes, so equal
            // params hash alike.
            if (!JourneyComparator.equal(this.combId, crwsGetTrainDataParam.combId) || this.ttIndex != crwsGetTrainDataParam.ttIndex || this.train != crwsGetTrainDataParam.train || this.station != crwsGetTrainDataParam.station || !JourneyComparator.equal(this.dateTime, crwsGetTrainDataParam.dateTime) || this.isArr != crwsGetTrainDataParam.isArr || !JourneyComparator.equal(this.delayQuery, crwsGetTrainDataParam.delayQuery) || this.withCoors != crwsGetTrainDataParam.withCoors || this.canShowIdsLine != crwsGetTrainDataParam.canShowIdsLine) {
                return false;
            }
            return true;
        }

        @Override
        public String getCombId() {
            return this.combId;
        }

        public time.DateTime getDateTime() {
            return this.dateTime;
        }

        @Override
        public String getDelayQuery() {
            return this.delayQuery;
        }

        @Override
        public boolean getIsArr() {
            return this.isArr;
        }

        public int getStation() {
            return this.station;
        }

        public int getTrain() {
            return this.train;
        }

        public int getTtIndex() {
            return this.ttIndex;
        }

        public boolean getWithCoors() {
            return this.withCoors;
        }

        @Override
        public int hashCode() {
            // Running hash with factor 29, seeded by DataHelpers.hashStep over combId. Each
            // further field is added and then multiplied by 29, with booleans counting as 1 or 0.
            int hash = (((com.albedor.threeds.sdk.infrastructure.DataHelpers.hashStep(493, 29, this.combId) + this.ttIndex) * 29 + this.train) * 29 + this.station) * 29;
            return (com.albedor.threeds.sdk.infrastructure.DataHelpers.hashStep(((JourneyComparator.hash(this.dateTime) + hash) * 29 + (this.isArr ? 1 : 0)) * 29, 29, this.delayQuery) + (this.withCoors ? 1 : 0)) * 29 + (this.canShowIdsLine ? 1 : 0);
        }

        public boolean isCanShowIdsLine() {
            return this.canShowIdsLine;
        }

        public CrwsGetTrainDataParam(ParcelReader reader) {
            // Reads the nine fields in save's order.
            this.combId = reader.readString();
            this.ttIndex = reader.readInt();
            this.train = reader.readInt();
            this.station = reader.readInt();
            this.dateTime = reader.readDateTime();
            this.isArr = reader.readBoolean();
            this.delayQuery = reader.readString();
            this.withCoors = reader.readBoolean();
            this.canShowIdsLine = reader.readBoolean();
        }

        @Override
        public void save(ParcelWriter writer, int parcelFlags) {
            writer.write(this.combId);
            writer.write(this.ttIndex);
            writer.write(this.train);
            writer.write(this.station);
            writer.write(this.dateTime);
            writer.write(this.isArr);
            writer.write(this.delayQuery);
            writer.write(this.withCoors);
            writer.write(this.canShowIdsLine);
        }
    }

    /**
     * Route data of one train for the trip-detail and map screens, plus the index in the route of
     * the param's station.
     */
    public static class CrwsGetTrainDataResult extends CrwsBase.CrwsResult<CrwsDepartures.CrwsGetTrainDataParam> implements CrwsTrains.ICrwsGetTripDetailResult, CrwsTrains.ICrwsGetJourneyForMapResult {

        /**
         * Number 28 is shared with EswsBase.EswsError in CrwsCreators. readFrom builds this class
         * only when the creator's owner equals this class's name.
         */
        public static final ParcelCreator CREATOR = new CrwsCreators(28);
        private final CrwsTrains.CrwsTrainDataInfo info;
        private final int tripStopInd;
        private collect.ImmutableList tripsForMap;

        public CrwsGetTrainDataResult(CrwsDepartures.CrwsGetTrainDataParam crwsGetTrainDataParam, TaskErrors.ITaskError error, CrwsTrains.CrwsTrainDataInfo crwsTrainDataInfo, int tripStopInd) {
            super(crwsGetTrainDataParam, error);
            this.info = crwsTrainDataInfo;
            this.tripStopInd = tripStopInd;
        }

        public static CrwsTrains.CrwsTrainDataInfo infoOf(CrwsDepartures.CrwsGetTrainDataResult result) {
            return result.info;
        }

        public static int tripStopIndOf(CrwsDepartures.CrwsGetTrainDataResult result) {
            return result.tripStopInd;
        }

        @Override
        public boolean canShowOnMap() {
            // A negative index, as in error results and in invalid results read from a parcel,
            // means there is nothing to show.
            if (this.tripStopInd < 0) {
                return false;
            }
            // For an arrival, the first stop and the requested stop are checked; for a departure,
            // the requested stop and the last stop. Only these two endpoints are checked, whereas
            // the aux-desc result checks every stop in between.
            if ((getParam()).getIsArr()) {
                if (!this.info.getRoute().get(0).getStation().getCoor().isValid() || !this.info.getRoute().get(this.tripStopInd).getStation().getCoor().isValid()) {
                    return false;
                }
                return true;
            } else if (!this.info.getRoute().get(this.tripStopInd).getStation().getCoor().isValid() || !this.info.getRoute().get(this.info.getRoute().size() - 1).getStation().getCoor().isValid()) {
                return false;
            } else {
                return true;
            }
        }

        @Override
        public CrwsConnections.CrwsConnectionInfo getConnection() {
            // A single train's data has no connection behind it, so this returns null.
            return null;
        }

        @Override
        public collect.ImmutableList getFirstConnLegends() {
            return this.info.getLegends();
        }

        @Override
        public int getFrom() {
            // getFrom and getTo both return tripStopInd, so the trip starts and ends at the same
            // stop index here.
            return this.tripStopInd;
        }

        @Override
        public CrwsTrains.CrwsTrainDataInfo getInfo() {
            return this.info;
        }

        @Override
        public int getTo() {
            return this.tripStopInd;
        }

        public int getTripStopInd() {
            return this.tripStopInd;
        }

        @Override
        public collect.ImmutableList getTripsForMap() {
            // Built on the first call and cached in the field afterwards. The supplier receives
            // this result and the number 2.
            if (this.tripsForMap == null) {
                this.tripsForMap = collect.ImmutableList.n(new CrwsSuppliers(this, 2));
            }
            return this.tripsForMap;
        }

        public CrwsGetTrainDataResult(CrwsDepartures.CrwsGetTrainDataParam crwsGetTrainDataParam, JSONObject json) throws JSONException {
            super(crwsGetTrainDataParam, json);
            if (isValidResult()) {
                // filled in while the route is parsed
                WrappedInd wrappedInd = new WrappedInd();
                wrappedInd.value = -1;
                // wrappedInd is shared with the filter, so its value is read only after this
                // constructor call returns.
                this.info = new CrwsTrains.CrwsTrainDataInfo(json, new TrainDataStopIndexCallback(crwsGetTrainDataParam, wrappedInd), true, -1, -1);
                // Math.max clamps any negative index to 0, including the initial -1 if the filter
                // never sets it, while an index of 4 stays 4.
                this.tripStopInd = Math.max(0, wrappedInd.value);
                return;
            }
            // Invalid results parsed from JSON get index 0 here, while invalid results read from a
            // parcel get -1.
            this.info = null;
            this.tripStopInd = 0;
        }

        public CrwsGetTrainDataResult(ParcelReader reader) {
            // Validity of the base fields decides whether info and the index follow, matching
            // save.
            super(reader);
            if (isValidResult()) {
                this.info = (CrwsTrains.CrwsTrainDataInfo) reader.readObject(CrwsTrains.CrwsTrainDataInfo.CREATOR);
                this.tripStopInd = reader.readInt();
                return;
            }
            this.info = null;
            this.tripStopInd = -1;
        }

        @Override
        public void save(ParcelWriter writer, int parcelFlags) {
            super.save(writer, parcelFlags);
            if (isValidResult()) {
                writer.write(this.info, parcelFlags);
                writer.write(this.tripStopInd);
            }
        }

        /**
         * Mutable int box through which the route filter hands the station index back to the
         * result constructor.
         */
        public static class WrappedInd {
            public int value;

            private WrappedInd() {}
        }

        /**
         * Keeps the route as it is and reports the index of the param's station in it.
         */
        static class TrainDataStopIndexCallback implements CrwsTrains.IRouteFilter {
            private final CrwsDepartures.CrwsGetTrainDataParam param;
            private final WrappedInd wrappedInd;

            TrainDataStopIndexCallback(CrwsDepartures.CrwsGetTrainDataParam param, WrappedInd wrappedInd) {
                this.param = param;
                this.wrappedInd = wrappedInd;
            }

            @Override
            public collect.ImmutableList filter(collect.ImmutableList route) {
                // The result constructor reads wrappedInd.value after CrwsTrainDataInfo is built.
                // The index is looked up by the param's station number.
                wrappedInd.value = CrwsTrains.indexOfStation(route, param.getStation());
                return route;
            }
        }
    }

    /**
     * Request for a train's route found by a description text rather than by timetable index and
     * train number, for the map and trip detail. fromToDifference sets how many stops the end lies
     * past the requested stop.
     */
    public static class CrwsMapTrainDataAuxDescParam extends CrwsBase.CrwsParam implements CrwsTrains.ICrwsGetTripDetailParam, CrwsTrains.ICrwsGetJourneyForMapParam {

        public static final ParcelCreator CREATOR = new CrwsCreators(29);
        private final String combId;
        private final int station;
        private final time.DateTime dateTime;
        private final boolean isArr;
        private final String delayQuery;
        private final boolean withCoors;
        private final boolean canShowIdsLine;
        private final String auxDesc;
        private final int fromToDifference;

        public CrwsMapTrainDataAuxDescParam(String combId, int station, time.DateTime dateTime, boolean isArr, String delayQuery, boolean withCoors, boolean canShowIdsLine, String auxDesc, int fromToDifference) {
            this.combId = combId;
            this.station = station;
            this.dateTime = dateTime;
            this.isArr = isArr;
            this.delayQuery = delayQuery;
            this.withCoors = withCoors;
            this.canShowIdsLine = canShowIdsLine;
            this.auxDesc = auxDesc;
            this.fromToDifference = fromToDifference;
        }

        /**
         * Static form of getFromToDifference.
         */
        public static int fromToDifferenceOf(CrwsDepartures.CrwsMapTrainDataAuxDescParam param) {
            return param.fromToDifference;
        }

        @Override
        public void addPathSegments(CrwsContext environment, TaskInterfaces.ITask taskContext, List<String> list) {
            // The path is only combId/trains; the train is chosen through the desc query
            // parameter.
            list.add(this.combId);
            list.add("trains");
        }

        @Override
        public void addQueryParams(CrwsContext environment, TaskInterfaces.ITask taskContext, Map<String, String> map) {
            // remMask and ttDetails use the same fixed pairs as CrwsGetTrainDataParam. Station,
            // date and isArr are not sent with this request.
            map.put("remMask", String.valueOf(!this.canShowIdsLine ? 1073804287 : 1074328575));
            if (this.withCoors) {
                map.put("ttDetails", String.valueOf(3170534137670967585L));
            } else {
                map.put("ttDetails", String.valueOf(2314991083395751971L));
            }
            map.put("desc", this.auxDesc);
        }

        @Override
        public CrwsDepartures.CrwsMapTrainDataAuxDescResult createErrorResult(CrwsContext environment, TaskInterfaces.ITask taskContext, TaskErrors.ITaskError error) {
            // Index -1 makes canShowOnMap return false for error results.
            return new CrwsDepartures.CrwsMapTrainDataAuxDescResult(this, error, null, -1);
        }

        @Override
        public CrwsDepartures.CrwsMapTrainDataAuxDescResult createResult(CrwsContext environment, TaskInterfaces.ITask taskContext, JSONObject json) throws JSONException {
            return new CrwsDepartures.CrwsMapTrainDataAuxDescResult(this, json);
        }

        @Override
        public CrwsDepartures.CrwsMapTrainDataAuxDescParam cloneWithCoors(boolean withCoors) {
            return new CrwsDepartures.CrwsMapTrainDataAuxDescParam(this.combId, this.station, this.dateTime, this.isArr, this.delayQuery, withCoors, this.canShowIdsLine, this.auxDesc, this.fromToDifference);
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            // Uses exact class equality, so an instance of a subclass never equals an instance of
            // this class.
            if (obj == null || getClass() != obj.getClass()) {
                return false;
            }
            CrwsDepartures.CrwsMapTrainDataAuxDescParam crwsMapTrainDataAuxDescParam = (CrwsDepartures.CrwsMapTrainDataAuxDescParam) obj;
            // The primitive fields are compared first. The reference fields after them count two
            // nulls as equal.
            if (this.station != crwsMapTrainDataAuxDescParam.station || this.isArr != crwsMapTrainDataAuxDescParam.isArr || this.withCoors != crwsMapTrainDataAuxDescParam.withCoors || this.canShowIdsLine != crwsMapTrainDataAuxDescParam.canShowIdsLine || this.fromToDifference != crwsMapTrainDataAuxDescParam.fromToDifference) {
                return false;
            }
            String combId = this.combId;
            if (combId == null ? crwsMapTrainDataAuxDescParam.combId != null : !combId.equals(crwsMapTrainDataAuxDescParam.combId)) {
                return false;
            }
            ub.c dateTime = this.dateTime;
            if (dateTime == null ? crwsMapTrainDataAuxDescParam.dateTime != null : !dateTime.equals(crwsMapTrainDataAuxDescParam.dateTime)) {
                return false;
            }
            String delayQuery = this.delayQuery;
            if (delayQuery == null ? crwsMapTrainDataAuxDescParam.delayQuery != null : !delayQuery.equals(crwsMapTrainDataAuxDescParam.delayQuery)) {
                return false;
            }
            String auxDesc = this.auxDesc;
            String otherAuxDesc = crwsMapTrainDataAuxDescParam.auxDesc;
            if (auxDesc != null) {
                return auxDesc.equals(otherAuxDesc);
            }
            if (otherAuxDesc == null) {
                return true;
            }
            return false;
        }

        public String getAuxDesc() {
            return this.auxDesc;
        }

        @Override
        public String getCombId() {
            return this.combId;
        }

        public time.DateTime getDateTime() {
            return this.dateTime;
        }

        @Override
        public String getDelayQuery() {
            return this.delayQuery;
        }

        public int getFromToDifference() {
            return this.fromToDifference;
        }

        @Override
        public boolean getIsArr() {
            return this.isArr;
        }

        public int getStation() {
            return this.station;
        }

        public boolean getWithCoors() {
            return this.withCoors;
        }

        @Override
        public int hashCode() {
            String combId = this.combId;
            // Hash with factor 31 over the same nine fields equals compares, with null references
            // counting as 0.
            int hash = ((combId != null ? combId.hashCode() : 0) * 31 + this.station) * 31;
            ub.c dateTime = this.dateTime;
            int hash1 = ((hash + (dateTime != null ? dateTime.hashCode() : 0)) * 31 + (this.isArr ? 1 : 0)) * 31;
            String delayQuery = this.delayQuery;
            int hash2 = (((hash1 + (delayQuery != null ? delayQuery.hashCode() : 0)) * 31 + (this.withCoors ? 1 : 0)) * 31 + (this.canShowIdsLine ? 1 : 0)) * 31;
            String auxDesc = this.auxDesc;
            return (hash2 + (auxDesc != null ? auxDesc.hashCode() : 0)) * 31 + this.fromToDifference;
        }

        public boolean isCanShowIdsLine() {
            return this.canShowIdsLine;
        }

        public CrwsMapTrainDataAuxDescParam(ParcelReader reader) {
            this.combId = reader.readString();
            this.station = reader.readInt();
            this.dateTime = reader.readDateTime();
            this.isArr = reader.readBoolean();
            this.delayQuery = reader.readString();
            this.withCoors = reader.readBoolean();
            this.canShowIdsLine = reader.readBoolean();
            this.auxDesc = reader.readString();
            this.fromToDifference = reader.readInt();
        }

        @Override
        public void save(ParcelWriter writer, int parcelFlags) {
            writer.write(this.combId);
            writer.write(this.station);
            writer.write(this.dateTime);
            writer.write(this.isArr);
            writer.write(this.delayQuery);
            writer.write(this.withCoors);
            writer.write(this.canShowIdsLine);
            writer.write(this.auxDesc);
            writer.write(this.fromToDifference);
        }
    }

    /**
     * Route data for the aux-desc request. The end index is offset by the param's
     * fromToDifference, and the map check covers every stop of the part to show.
     */
    public static class CrwsMapTrainDataAuxDescResult extends CrwsBase.CrwsResult<CrwsDepartures.CrwsMapTrainDataAuxDescParam> implements CrwsTrains.ICrwsGetTripDetailResult, CrwsTrains.ICrwsGetJourneyForMapResult {

        /**
         * Created through DeparturesCreators with number 0. The search param uses 1 and the search
         * result 2.
         */
        public static final ParcelCreator CREATOR = new DeparturesCreators(0);
        private final CrwsTrains.CrwsTrainDataInfo info;
        private final int tripStopInd;
        private collect.ImmutableList tripsForMap;

        public CrwsMapTrainDataAuxDescResult(CrwsDepartures.CrwsMapTrainDataAuxDescParam crwsMapTrainDataAuxDescParam, TaskErrors.ITaskError error, CrwsTrains.CrwsTrainDataInfo crwsTrainDataInfo, int tripStopInd) {
            super(crwsMapTrainDataAuxDescParam, error);
            this.info = crwsTrainDataInfo;
            this.tripStopInd = tripStopInd;
        }

        public static CrwsTrains.CrwsTrainDataInfo infoOf(CrwsDepartures.CrwsMapTrainDataAuxDescResult result) {
            return result.info;
        }

        public static int tripStopIndOf(CrwsDepartures.CrwsMapTrainDataAuxDescResult result) {
            return result.tripStopInd;
        }

        @Override
        public boolean canShowOnMap() {
            if (this.tripStopInd < 0) {
                return false;
            }
            // For an arrival, every stop from index 0 through tripStopInd must have valid
            // coordinates; for a departure, every stop from tripStopInd to the end. For example,
            // tripStopInd 2 on an arrival checks stops 0, 1 and 2.
            if ((getParam()).getIsArr()) {
                for (int i = 0; i <= this.tripStopInd; i++) {
                    if (!this.info.getRoute().get(i).getStation().getCoor().isValid()) {
                        return false;
                    }
                }
            } else {
                for (int i = this.tripStopInd; i < this.info.getRoute().size(); i++) {
                    if (!this.info.getRoute().get(i).getStation().getCoor().isValid()) {
                        return false;
                    }
                }
            }
            return true;
        }

        @Override
        public CrwsConnections.CrwsConnectionInfo getConnection() {
            return null;
        }

        @Override
        public collect.ImmutableList getFirstConnLegends() {
            return this.info.getLegends();
        }

        @Override
        public int getFrom() {
            return this.tripStopInd;
        }

        @Override
        public CrwsTrains.CrwsTrainDataInfo getInfo() {
            return this.info;
        }

        @Override
        public int getTo() {
            // The end index is the start index plus fromToDifference, so stop 3 with a difference
            // of 4 gives 7.
            return getParam().getFromToDifference() + this.tripStopInd;
        }

        public int getTripStopInd() {
            return this.tripStopInd;
        }

        @Override
        public collect.ImmutableList getTripsForMap() {
            if (this.tripsForMap == null) {
                // Cached on first call in the same way as in CrwsGetTrainDataResult, with 3 passed
                // to CrwsSuppliers instead of 2.
                this.tripsForMap = collect.ImmutableList.n(new CrwsSuppliers(this, 3));
            }
            return this.tripsForMap;
        }

        public CrwsMapTrainDataAuxDescResult(CrwsDepartures.CrwsMapTrainDataAuxDescParam crwsMapTrainDataAuxDescParam, JSONObject json) throws JSONException {
            super(crwsMapTrainDataAuxDescParam, json);
            if (isValidResult()) {
                // filled in while the route is parsed
                WrappedInd wrappedInd = new WrappedInd();
                wrappedInd.value = -1;
                this.info = new CrwsTrains.CrwsTrainDataInfo(json, new AuxDescStopIndexCallback(crwsMapTrainDataAuxDescParam, wrappedInd), true, -1, -1);
                // Negative indices clamp to 0, as in CrwsGetTrainDataResult.
                this.tripStopInd = Math.max(0, wrappedInd.value);
                return;
            }
            this.info = null;
            this.tripStopInd = 0;
        }

        public CrwsMapTrainDataAuxDescResult(ParcelReader reader) {
            super(reader);
            // The base validity decides whether info and the index were written, matching save
            // below.
            if (isValidResult()) {
                this.info = (CrwsTrains.CrwsTrainDataInfo) reader.readObject(CrwsTrains.CrwsTrainDataInfo.CREATOR);
                this.tripStopInd = reader.readInt();
                return;
            }
            this.info = null;
            this.tripStopInd = -1;
        }

        @Override
        public void save(ParcelWriter writer, int parcelFlags) {
            super.save(writer, parcelFlags);
            if (isValidResult()) {
                writer.write(this.info, parcelFlags);
                writer.write(this.tripStopInd);
            }
        }

        public static class WrappedInd {
            public int value;

            private WrappedInd() {}
        }

        /**
         * Keeps the route as it is and reports the index of the param's station in it.
         */
        static class AuxDescStopIndexCallback implements CrwsTrains.IRouteFilter {
            private final CrwsDepartures.CrwsMapTrainDataAuxDescParam param;
            private final WrappedInd wrappedInd;

            AuxDescStopIndexCallback(CrwsDepartures.CrwsMapTrainDataAuxDescParam param, WrappedInd wrappedInd) {
                this.param = param;
                this.wrappedInd = wrappedInd;
            }

            @Override
            public collect.ImmutableList filter(collect.ImmutableList route) {
                // The result constructor reads wrappedInd.value after CrwsTrainDataInfo is built.
                // The lookup uses the param's station number.
                wrappedInd.value = CrwsTrains.indexOfStation(route, param.getStation());
                return route;
            }
        }
    }

    /**
     * Request for a station's departure or arrival board. The station is given by key or, when no
     * key is set, by name.
     */
    public static class CrwsSearchDepartureTableParam extends CrwsBase.CrwsParam {

        public static final int LEGACY_VERSION_1 = 1;
        /**
         * Long.MIN_VALUE means no station key. addPathSegments and addQueryParams both compare
         * against that value.
         */
        public static final long STATION_KEY_NOT_SET = -9223372036854775808L;
        public static final ParcelCreator CREATOR = new DeparturesCreators(1);
        /**
         * Not final and not part of equals, hashCode or the parcel. It changes only
         * getUserDescParam.
         */
        private boolean forFavoriteSearch;
        private final String combId;
        private final CrwsPlaces.CrwsObjectName from;
        private final long stationKey;
        private final boolean isDep;
        private final time.DateTime dateTime;
        private final String line;
        private final int listFrom;

        public CrwsSearchDepartureTableParam(String combId, CrwsPlaces.CrwsObjectName from, long stationKey, boolean isDep, time.DateTime dateTime, String line, int listFrom) {
            this.combId = combId;
            this.from = from;
            this.stationKey = stationKey;
            this.isDep = isDep;
            this.dateTime = dateTime;
            this.line = line;
            this.listFrom = listFrom;
        }

        @Override
        public void addPathSegments(CrwsContext environment, TaskInterfaces.ITask taskContext, List<String> list) {
            list.add(this.combId);
            list.add("departureTables");
            long stationKey = this.stationKey;
            // With a key the path is combId/departureTables/key; without one it ends at
            // departureTables.
            if (stationKey != Long.MIN_VALUE) {
                list.add(String.valueOf(stationKey));
            }
        }

        @Override
        public void addQueryParams(CrwsContext environment, TaskInterfaces.ITask taskContext, Map<String, String> map) {
            // without a station key the place is sent by name
            if (this.stationKey == Long.MIN_VALUE) {
                // The name text comes from the environment cast to AppHolder, so without a key the
                // environment must be an AppHolder or the cast throws ClassCastException.
                map.put("from", this.from.getTextForCrws(((AppHolder) environment).crwsContext));
            }
            map.put("isDep", String.valueOf(this.isDep));
            // A dateTime equal to DateConstants.EMPTY means no time is sent.
            if (!JourneyComparator.equal(this.dateTime, DateConstants.EMPTY)) {
                // BirthdateFormatter is the same Format object as DATE_TIME_FORMATTER, so the full
                // yyyy-MM-dd'T'HH:mm:ss pattern is sent.
                map.put("dateTime", CrwsDateFormatter.BirthdateFormatter.c(this.dateTime));
            }
            // A null or empty line is left out of the request.
            if (!TextUtils.isEmpty(this.line)) {
                map.put("line", this.line);
            }
            // Fixed detail values sent with every board request.
            map.put("ttInfoDetails", String.valueOf(256469));
            map.put("ttDetails", String.valueOf(2595762647569793057L));
            // listFrom is always sent, 0 included.
            map.put("listFrom", String.valueOf(this.listFrom));
        }

        /**
         * Each clone copies all fields but one. forFavoriteSearch is not copied and starts false
         * in the copy.
         */
        public CrwsDepartures.CrwsSearchDepartureTableParam cloneWithIsDep(boolean isDep) {
            return new CrwsDepartures.CrwsSearchDepartureTableParam(this.combId, this.from, this.stationKey, isDep, this.dateTime, this.line, this.listFrom);
        }

        public CrwsDepartures.CrwsSearchDepartureTableParam cloneWithLine(String line) {
            return new CrwsDepartures.CrwsSearchDepartureTableParam(this.combId, this.from, this.stationKey, this.isDep, this.dateTime, line, this.listFrom);
        }

        public CrwsDepartures.CrwsSearchDepartureTableParam cloneWithStationKey(long stationKey) {
            return new CrwsDepartures.CrwsSearchDepartureTableParam(this.combId, this.from, stationKey, this.isDep, this.dateTime, this.line, this.listFrom);
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null || getClass() != obj.getClass()) {
                return false;
            }
            CrwsDepartures.CrwsSearchDepartureTableParam crwsSearchDepartureTableParam = (CrwsDepartures.CrwsSearchDepartureTableParam) obj;
            // forFavoriteSearch is not compared, so a favorites search equals an otherwise
            // identical plain search.
            if (this.stationKey != crwsSearchDepartureTableParam.stationKey || this.isDep != crwsSearchDepartureTableParam.isDep || this.listFrom != crwsSearchDepartureTableParam.listFrom) {
                return false;
            }
            String combId = this.combId;
            if (combId == null ? crwsSearchDepartureTableParam.combId != null : !combId.equals(crwsSearchDepartureTableParam.combId)) {
                return false;
            }
            CrwsPlaces.CrwsObjectName crwsObjectName = this.from;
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

        public time.DateTime getDateTime() {
            return this.dateTime;
        }

        public CrwsPlaces.CrwsObjectName getFrom() {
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
            // Returns the text Favorites for favorite searches and an empty string otherwise.
            return this.forFavoriteSearch ? "Favorites" : "";
        }

        @Override
        public int hashCode() {
            String combId = this.combId;
            int hash = (combId != null ? combId.hashCode() : 0) * 31;
            CrwsPlaces.CrwsObjectName from = this.from;
            int hash1 = (hash + (from != null ? from.hashCode() : 0)) * 31;
            long stationKey = this.stationKey;
            // The long key folds into an int by XOR of its two halves, as Long.hashCode does.
            int hash2 = ((hash1 + (int) (stationKey ^ (stationKey >>> 32))) * 31 + (this.isDep ? 1 : 0)) * 31;
            ub.c dateTime = this.dateTime;
            int hash3 = (hash2 + (dateTime != null ? dateTime.hashCode() : 0)) * 31;
            String line = this.line;
            return (hash3 + (line != null ? line.hashCode() : 0)) * 31 + this.listFrom;
        }

        @Override
        public void save(ParcelWriter writer, int parcelFlags) {
            // Parcel layout: combId, from, stationKey, isDep, dateTime, line, listFrom.
            // forFavoriteSearch is not stored, so it reads back as false.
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
        public CrwsDepartures.CrwsSearchDepartureTableResult createErrorResult(CrwsContext environment, TaskInterfaces.ITask taskContext, TaskErrors.ITaskError error) {
            return new CrwsDepartures.CrwsSearchDepartureTableResult(this, error, null);
        }

        @Override
        public CrwsDepartures.CrwsSearchDepartureTableResult createResult(CrwsContext environment, TaskInterfaces.ITask taskContext, JSONObject json) throws JSONException {
            return new CrwsDepartures.CrwsSearchDepartureTableResult(this, json);
        }

        public CrwsSearchDepartureTableParam(ParcelReader reader) {
            this.combId = reader.readString();
            this.from = (CrwsPlaces.CrwsObjectName) reader.readObject(CrwsPlaces.CrwsObjectName.CREATOR);
            this.stationKey = reader.readLong();
            this.isDep = reader.readBoolean();
            this.dateTime = reader.readDateTime();
            this.line = reader.readString();
            // older parcels carry no listFrom
            if (reader.getClassVersion(CrwsDepartures.CrwsSearchDepartureTableParam.class.getName()) <= 1) {
                // Version 1 parcels get a listFrom of 0.
                this.listFrom = 0;
            } else {
                this.listFrom = reader.readInt();
            }
        }
    }

    /**
     * Outcome of a board search, holding the parsed board only when the base result is valid.
     */
    public static class CrwsSearchDepartureTableResult extends CrwsBase.CrwsResult<CrwsDepartures.CrwsSearchDepartureTableParam> {

        public static final ParcelCreator CREATOR = new DeparturesCreators(2);
        private final CrwsDepartures.CrwsDepartureTableInfo info;

        public CrwsSearchDepartureTableResult(CrwsDepartures.CrwsSearchDepartureTableParam crwsSearchDepartureTableParam, TaskErrors.ITaskError error, CrwsDepartures.CrwsDepartureTableInfo info) {
            super(crwsSearchDepartureTableParam, error);
            this.info = info;
        }

        public CrwsDepartures.CrwsDepartureTableInfo getInfo() {
            return this.info;
        }

        public CrwsSearchDepartureTableResult(CrwsDepartures.CrwsSearchDepartureTableParam crwsSearchDepartureTableParam, JSONObject json) throws JSONException {
            super(crwsSearchDepartureTableParam, json);
            // Only a valid result parses the board; an invalid one keeps info null.
            if (isValidResult()) {
                this.info = new CrwsDepartures.CrwsDepartureTableInfo(json);
            } else {
                this.info = null;
            }
        }

        public CrwsSearchDepartureTableResult(ParcelReader reader) {
            super(reader);
            if (isValidResult()) {
                this.info = (CrwsDepartures.CrwsDepartureTableInfo) reader.readObject(CrwsDepartures.CrwsDepartureTableInfo.CREATOR);
            } else {
                this.info = null;
            }
        }

        @Override
        public void save(ParcelWriter writer, int parcelFlags) {
            super.save(writer, parcelFlags);
            // info is written only when valid, mirroring the reader constructor's check after the
            // base fields.
            if (isValidResult()) {
                writer.write(this.info, parcelFlags);
            }
        }
    }
}
