/*
 * Models a query for one train's delay and position and the reply it produces. CrwsDelayQueryParam
 * builds the request path combId/delays with delayQuery as the query parameter. It turns the
 * server JSON into a CrwsDelayQueryResult, or wraps a task error in one. A valid result holds a
 * CrwsTrainPositionInfo, which carries a state number, a time, the requested text and a list of
 * CrwsTrainPositionCore records, one for each object in the JSON info array. Every class writes
 * its fields to a parcel in the order its reader constructor reads them, so the two must change
 * together.
 */
package cz.welnorex.jizdnirady.crws;

import json.JsonHelper;
import cz.welnorex.jizdnirady.lib.base.ApiBase;
import cz.welnorex.jizdnirady.lib.location.LocPoint;
import cz.welnorex.jizdnirady.lib.task.TaskContext;
import cz.welnorex.jizdnirady.lib.task.TaskErrors;
import cz.welnorex.jizdnirady.lib.task.TaskInterfaces;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import r0.Checks;
import collect.ArrayCapacity;
import collect.ImmutableList;
import time.DateTime;
import util.JourneyComparator;
import parcel.ParcelCreator;
import parcel.ParcelReader;
import parcel.ParcelWriter;

/**
 * Holder of the CrwsDelay nested classes.
 */
public class CrwsDelay {

    /**
     * Request for the delay data of one train. It is immutable and compared and hashed on its two
     * strings.
     */
    public static class CrwsDelayQueryParam extends CrwsBase.CrwsParam {

        /**
         * Both strings are stored as given and reach the request unchanged through addQueryParams
         * and addPathSegments.
         */
        public CrwsDelayQueryParam(String combId, String delayQuery) {
            this.combId = combId;
            this.delayQuery = delayQuery;
        }

        @Override
        public void addQueryParams(CrwsContext crwsContext, TaskInterfaces.ITask taskContext, Map<String, String> params) {
            // delayQuery is the only query parameter this request adds, and it is passed through
            // without encoding or checks here.
            params.put("delayQuery", delayQuery);
        }

        @Override
        public void addPathSegments(CrwsContext crwsContext, TaskInterfaces.ITask taskContext, List<String> pathSegments) {
            // The order of the segments matters: combId first, then the fixed delays segment. For
            // a combId of X the path ends with X/delays.
            pathSegments.add(combId);
            pathSegments.add("delays");
        }

        @Override
        public CrwsDelay.CrwsDelayQueryResult createResult(CrwsContext crwsContext, TaskInterfaces.ITask taskContext, JSONObject obj) throws JSONException {
            // The result constructor uses the base validity check to decide whether to parse the
            // position info from obj.
            return new CrwsDelay.CrwsDelayQueryResult(this, obj);
        }

        @Override
        public CrwsDelay.CrwsDelayQueryResult createErrorResult(CrwsContext crwsContext, TaskInterfaces.ITask taskContext, TaskErrors.ITaskError err) {
            // Error results carry no position info, so getInfo returns null for them.
            return new CrwsDelay.CrwsDelayQueryResult(this, err, null);
        }

        @Override
        public void save(ParcelWriter writer, int flags) {
            // The write order must match the reader constructor below: combId, then delayQuery.
            writer.write(combId);
            writer.write(delayQuery);
        }

        public CrwsDelayQueryParam(ParcelReader reader) {
            this.combId = reader.readString();
            this.delayQuery = reader.readString();
        }

        /**
         * Parcel creator for this class, built from ParcelCreatorImpl with its own number, 21.
         */
        public static final ParcelCreator CREATOR = new ParcelCreatorImpl(21);


        public String getCombId() {
            return combId;
        }

        public String getDelayQuery() {
            return delayQuery;
        }


        @Override
        public int hashCode() {
            // DataHelpers.hashStep with the constants 493 and 29 seeds the hash from combId, and
            // the hash of delayQuery is added to it. Both fields that equals compares go into the
            // hash.
            int hash = com.albedor.threeds.sdk.infrastructure.DataHelpers.hashStep(493, 29, combId);
            return JourneyComparator.hash(delayQuery) + hash;
        }

        @Override
        public boolean equals(Object other) {
            if (this == other) {
                return true;
            } else if (!(other instanceof CrwsDelay.CrwsDelayQueryParam)) {
                return false;
            } else {
                CrwsDelay.CrwsDelayQueryParam o = (CrwsDelay.CrwsDelayQueryParam)other;
                // combId is compared first, and delayQuery decides only when combId matches. Both
                // use JourneyComparator.equal.
                return !JourneyComparator.equal(combId, o.combId) ? false : JourneyComparator.equal(delayQuery, o.delayQuery);
            }
        }

        private final String combId;
        private final String delayQuery;
    }

    /**
     * Outcome of a delay query: the base result, plus position info only when the base reports a
     * valid result.
     */
    public static class CrwsDelayQueryResult extends CrwsBase.CrwsResult<CrwsDelay.CrwsDelayQueryParam> {

        /**
         * Used for error results. info is stored as given and may be null.
         */
        public CrwsDelayQueryResult(CrwsDelay.CrwsDelayQueryParam param, TaskErrors.ITaskError err, CrwsDelay.CrwsTrainPositionInfo info) {
            super(param, err);
            this.info = info;
        }

        public CrwsDelayQueryResult(CrwsDelay.CrwsDelayQueryParam param, JSONObject obj) throws JSONException {
            super(param, obj);
            // Position info is parsed only for a valid result; otherwise info stays null.
            if(this.isValidResult()) {
                info = new CrwsDelay.CrwsTrainPositionInfo(obj);
            } else {
                info = null;
            }
        }

        @Override
        public void save(ParcelWriter writer, int flags) {
            super.save(writer, flags);
            // info is written only for a valid result. The reader constructor applies the same
            // check after the base fields, which keeps reading aligned with writing.
            if(this.isValidResult()) {
                writer.write(info, flags);
            }
        }

        public CrwsDelayQueryResult(ParcelReader reader) {
            // The base fields come first, and their validity decides whether a position info
            // object follows in the parcel.
            super(reader);
            if(this.isValidResult()) {
                info = (CrwsDelay.CrwsTrainPositionInfo) reader.readObject(CrwsDelay.CrwsTrainPositionInfo.CREATOR);
            } else {
                info = null;
            }
        }

        public static final ParcelCreator CREATOR = new ParcelCreatorImpl(22);


        public CrwsDelay.CrwsTrainPositionInfo getInfo() {
            return info;
        }

        private final CrwsDelay.CrwsTrainPositionInfo info;
    }

    /**
     * One record of a train's position and timing, read from one object of the info array. Times,
     * delays and texts stay as the server's strings; only the flags, keys and coordinates get
     * typed values.
     */
    public static class CrwsTrainPositionCore extends ApiBase.ApiParcelable {

        public CrwsTrainPositionCore(JSONObject obj) {
            requested = JsonHelper.optString("requested", obj);
            number = JsonHelper.optString("number", obj);
            category = JsonHelper.optString("category", obj);
            name = JsonHelper.optString("name", obj);
            // optBoolean and optInt give false and 0 for a missing key, so absent flags and keys
            // read as off and zero instead of throwing.
            diversion = obj.optBoolean("diversion");
            nad = obj.optBoolean("nad");
            extra = obj.optBoolean("extra");
            direction = JsonHelper.optString("direction", obj);
            directionKey = obj.optInt("directionKey");
            position = JsonHelper.optString("position", obj);
            positionKey = obj.optInt("positionKey");
            regularArr = JsonHelper.optString("regularArr", obj);
            actualArr = JsonHelper.optString("actualArr", obj);
            regularDep = JsonHelper.optString("regularDep", obj);
            actualDep = JsonHelper.optString("actualDep", obj);
            delay = JsonHelper.optString("delay", obj);
            confirmedDelay = JsonHelper.optString("confirmedDelay", obj);
            comment = JsonHelper.optString("comment", obj);
            // org.json's optDouble gives NaN for a missing or non-numeric key, so an absent
            // coordinate reaches LocPoint as NaN.
            double coorX = obj.optDouble("coorX");
            double coorY = obj.optDouble("coorY");
            coor = new LocPoint(coorX, coorY);
            desc = JsonHelper.optString("desc", obj);
        }

        @Override
        public void save(ParcelWriter writer, int flags) {
            // This write order fixes the parcel layout. The reader constructor reads the same
            // twenty fields in the same sequence, so any new field must be added at the same place
            // in both.
            writer.write(requested);
            writer.write(number);
            writer.write(category);
            writer.write(name);
            writer.write(diversion);
            writer.write(nad);
            writer.write(extra);
            writer.write(direction);
            writer.write(directionKey);
            writer.write(position);
            writer.write(positionKey);
            writer.write(regularArr);
            writer.write(actualArr);
            writer.write(regularDep);
            writer.write(actualDep);
            writer.write(delay);
            writer.write(confirmedDelay);
            writer.write(comment);
            // coor is written as a nested object with the caller's flags and read back through
            // LocPoint.CREATOR.
            writer.write(coor, flags);
            writer.write(desc);
        }

        public CrwsTrainPositionCore(ParcelReader reader) {
            requested = reader.readString();
            number = reader.readString();
            category = reader.readString();
            name = reader.readString();
            diversion = reader.readBoolean();
            nad = reader.readBoolean();
            extra = reader.readBoolean();
            direction = reader.readString();
            directionKey = reader.readInt();
            position = reader.readString();
            positionKey = reader.readInt();
            regularArr = reader.readString();
            actualArr = reader.readString();
            regularDep = reader.readString();
            actualDep = reader.readString();
            delay = reader.readString();
            confirmedDelay = reader.readString();
            comment = reader.readString();
            coor = (LocPoint) reader.readObject(LocPoint.CREATOR);
            desc = reader.readString();
        }

        /**
         * Parcel creator number 23 for the core record.
         */
        public static final ParcelCreator CREATOR = new ParcelCreatorImpl(23);

        public String getRequested() {
            return requested;
        }

        public String getNumber() {
            return number;
        }

        public String getCategory() {
            return category;
        }

        public String getName() {
            return name;
        }

        public boolean getDiversion() {
            return diversion;
        }

        public boolean getNad() {
            return nad;
        }

        public boolean getExtra() {
            return extra;
        }

        public String getDirection() {
            return direction;
        }

        public int getDirectionKey() {
            return directionKey;
        }

        public String getPosition() {
            return position;
        }

        public int getPositionKey() {
            return positionKey;
        }

        public String getRegularArr() {
            return regularArr;
        }

        public String getActualArr() {
            return actualArr;
        }

        public String getRegularDep() {
            return regularDep;
        }

        public String getActualDep() {
            return actualDep;
        }

        public String getDelay() {
            return delay;
        }

        public String getConfirmedDelay() {
            return confirmedDelay;
        }

        public String getComment() {
            return comment;
        }

        public LocPoint getCoor() {
            return coor;
        }

        public String getDesc() {
            return desc;
        }

        private final String requested;
        private final String number;
        private final String category;
        private final String name;
        private final boolean diversion;
        private final boolean nad;
        private final boolean extra;
        private final String direction;
        private final int directionKey;
        private final String position;
        private final int positionKey;
        private final String regularArr;
        private final String actualArr;
        private final String regularDep;
        private final String actualDep;
        private final String delay;
        private final String confirmedDelay;
        private final String comment;
        private final LocPoint coor;
        private final String desc;
    }

    /**
     * Whole answer of a delay query: a state number, the time of the data, the requested text and
     * the list of position records.
     */
    public static class CrwsTrainPositionInfo extends ApiBase.ApiParcelable {

        public CrwsTrainPositionInfo(JSONObject obj) throws JSONException {
            // state reads as 0 when the key is missing.
            state = obj.optInt("state");
            String s = JsonHelper.optString("actualDateTime", obj);
            // The time is parsed with the shared date-time pattern yyyy-MM-dd'T'HH:mm:ss. Text
            // that does not match, an empty string included, makes the Joda parser throw
            // IllegalArgumentException.
            actualDateTime = CrwsDateFormatter.formatter.parse(s);
            requested = JsonHelper.optString("requested", obj);
            Checks.checkNonnegative(4, "initialCapacity");
            // Parsed entries are collected in an array that grows as needed
            Object[] items = new Object[4];
            // Each element of the array must be a JSON object; getJSONObject throws JSONException
            // otherwise, and the constructor passes that on.
            JSONArray a = JsonHelper.optJsonArray("info", obj);
            int size = 0;
            for(int i = 0, len = a.length(); i < len; ++i) {
                JSONObject o = a.getJSONObject(i);
                CrwsDelay.CrwsTrainPositionCore lm = new CrwsDelay.CrwsTrainPositionCore(o);
                // The buffer grows only when full. On the fifth record newSize is 5, which exceeds
                // length 4, so the buffer is copied to the capacity ArrayCapacity.expandedCapacity
                // returns.
                int newSize = size + 1;
                if (items.length < newSize) {
                    items = Arrays.copyOf(items, ArrayCapacity.expandedCapacity(items.length, newSize));
                }
                items[size] = lm;
                size = newSize;
            }
            // Only the first size slots hold records, so the list is built from that count and the
            // unused capacity is left out.
            info = ImmutableList.asImmutableList(size, items);
        }

        @Override
        public void save(ParcelWriter writer, int flags) {
            // Parcel order is state, time, requested, then the record list, and the reader
            // constructor must follow it.
            writer.write(state);
            writer.write(actualDateTime);
            writer.write(requested);
            writer.write(info, flags);
        }

        public CrwsTrainPositionInfo(ParcelReader reader) {
            state = reader.readInt();
            actualDateTime = reader.readDateTime();
            requested = reader.readString();
            // Records come back through the core record's creator, matching the list save writes.
            info = reader.readImmutableList(CrwsDelay.CrwsTrainPositionCore.CREATOR);
        }

        public static final ParcelCreator CREATOR = new ParcelCreatorImpl(24);

        public int getState() {
            return state;
        }

        public DateTime getActualDateTime() {
            return actualDateTime;
        }

        public String getRequested() {
            return requested;
        }

        public ImmutableList<CrwsDelay.CrwsTrainPositionCore> getInfo() {
            return info;
        }

        private final int state;
        private final DateTime actualDateTime;
        private final String requested;
        private final ImmutableList<CrwsDelay.CrwsTrainPositionCore> info;
    }
}
