/*
 * Defines request parameters and typed results for four lookups: the global-list item nearest a
 * coordinate pair, a global-list text search, a timetable-object text search, and resolving a
 * station key by name. Each Param adds its URL path segments and query parameters, then turns the
 * JSON reply or a task error into its matching Result through createResult or createErrorResult.
 * Each Result asks CrwsError.create for the reply's error state and parses the "data" member only
 * when isValidResult holds. Every type also round-trips through parcels: save writes the fields
 * and the ParcelReader constructor must read them back in exactly the same order.
 */
package cz.welnorex.jizdnirady.crws;

import r0.Checks;
import collect.ArrayCapacity;
import collect.ImmutableList;
import cz.welnorex.jizdnirady.cpp.ParcelableCreator;
import cz.welnorex.jizdnirady.lib.task.TaskContext;
import cz.welnorex.jizdnirady.lib.task.TaskErrors;
import cz.welnorex.jizdnirady.lib.task.TaskInterfaces;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import json.JsonHelper;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import parcel.ParcelCreator;
import parcel.ParcelReader;
import parcel.ParcelWriter;
import util.JourneyComparator;

/**
 * Holder of the CrwsAutocomplete nested classes.
 */
public class CrwsAutocomplete {

    /**
     * Immutable request for the global-list item at a coordinate pair; all four fields are final
     * and feed the path, the query, equality and the parcel form.
     */
    public static class CrwsPointToGlobalListItemParam extends CrwsBase.CrwsParam {
        public static final ParcelCreator CREATOR = new ParcelableCreator(10);
        private final String combId;
        private final double coorX;
        private final double coorY;
        private final int listId;

        public CrwsPointToGlobalListItemParam(String combId, int listId, double coorX, double coorY) {
            this.combId = combId;
            this.listId = listId;
            this.coorX = coorX;
            this.coorY = coorY;
        }

        /**
         * Builds the path from combId, a fixed segment and an optional list id; for example combId
         * "A" with listId 3 gives [A, pointToGlobalListItem, 3].
         */
        @Override
        public void addPathSegments(CrwsContext crwsContext, TaskInterfaces.ITask taskContext, List<String> list) {
            list.add(this.combId);
            list.add("pointToGlobalListItem");
            int i = this.listId;
            // A listId of 0 adds no segment, so the path ends at "pointToGlobalListItem".
            if (i != 0) {
                list.add(String.valueOf(i));
            }
        }

        @Override
        public void addQueryParams(CrwsContext crwsContext, TaskInterfaces.ITask taskContext, Map<String, String> map) {
            // Locale.ENGLISH keeps a dot as the decimal separator whatever the device locale is,
            // and "%.06f" rounds to six decimals, so 14.5 is sent as "14.500000".
            map.put("coorX", String.format(Locale.ENGLISH, "%.06f", Double.valueOf(this.coorX)));
            map.put("coorY", String.format(Locale.ENGLISH, "%.06f", Double.valueOf(this.coorY)));
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof CrwsAutocomplete.CrwsPointToGlobalListItemParam)) {
                return false;
            }
            CrwsAutocomplete.CrwsPointToGlobalListItemParam param = (CrwsAutocomplete.CrwsPointToGlobalListItemParam) obj;
            // Coordinates are compared exactly, with no tolerance, so two values that differ only
            // in a late binary digit make the params unequal.
            if (JourneyComparator.areEqual(this.combId, param.combId) && this.listId == param.listId && this.coorX == param.coorX && this.coorY == param.coorY) {
                return true;
            }
            return false;
        }

        public String getCombId() {
            return this.combId;
        }

        public double getCoorX() {
            return this.coorX;
        }

        public double getCoorY() {
            return this.coorY;
        }

        public int getListId() {
            return this.listId;
        }

        /**
         * Equal params have equal doubles, and equal doubles truncate to the same int, so the hash
         * agrees with equals; for example a coorX of 1.5 adds 15000000 before the final multiply.
         */
        @Override
        public int hashCode() {
            // Coordinates are hashed as fixed-point values with 7 decimal places
            return ((com.albedor.threeds.sdk.infrastructure.DataHelpers.hashStep(17 * 29, 29, this.combId) + this.listId) * 29 + (int) (this.coorX * 1.0E7d)) * 29 + (int) (this.coorY * 1.0E7d);
        }

        /**
         * The write order combId, listId, coorX, coorY must match the reading order in the
         * ParcelReader constructor; the flags argument is not used here.
         */
        @Override
        public void save(ParcelWriter parcelWriter, int i) {
            parcelWriter.write(this.combId);
            parcelWriter.write(this.listId);
            parcelWriter.write(this.coorX);
            parcelWriter.write(this.coorY);
        }

        /**
         * Reads the fields in the same order save writes them; changing either side alone would
         * shift every later field.
         */
        public CrwsPointToGlobalListItemParam(ParcelReader parcelReader) {
            this.combId = parcelReader.readString();
            this.listId = parcelReader.readInt();
            this.coorX = parcelReader.readDouble();
            this.coorY = parcelReader.readDouble();
        }

        /**
         * An error result carries no item, so getItem returns null for it.
         */
        @Override
        public CrwsAutocomplete.CrwsPointToGlobalListItemResult createErrorResult(CrwsContext crwsContext, TaskInterfaces.ITask taskContext, TaskErrors.ITaskError error) {
            return new CrwsAutocomplete.CrwsPointToGlobalListItemResult(this, error, null);
        }

        @Override
        public CrwsAutocomplete.CrwsPointToGlobalListItemResult createResult(CrwsContext crwsContext, TaskInterfaces.ITask taskContext, JSONObject json) {
            return new CrwsAutocomplete.CrwsPointToGlobalListItemResult(this, json);
        }
    }

    /**
     * Holds the one item returned for a coordinate lookup; item is null for errors and for replies
     * without a "data" object.
     */
    public static class CrwsPointToGlobalListItemResult extends CrwsBase.CrwsResult<CrwsAutocomplete.CrwsPointToGlobalListItemParam> {
        public static final ParcelCreator CREATOR = new ParcelableCreator(11);
        private final CrwsPlaces.CrwsGlobalListItemInfo item;

        public CrwsPlaces.CrwsGlobalListItemInfo getItem() {
            return this.item;
        }

        /**
         * The item is written only for a valid result, and the ParcelReader constructor reads it
         * under the same test, so these two checks must stay in step.
         */
        @Override
        public void save(ParcelWriter parcelWriter, int i) {
            super.save(parcelWriter, i);
            if (isValidResult()) {
                parcelWriter.write(this.item, i);
            }
        }

        public CrwsPointToGlobalListItemResult(CrwsAutocomplete.CrwsPointToGlobalListItemParam param, TaskErrors.ITaskError error, CrwsPlaces.CrwsGlobalListItemInfo item) {
            super(param, error);
            this.item = item;
        }

        /**
         * The error state comes from the JSON through CrwsError.create before anything else is
         * parsed; the item is parsed only if that leaves a valid result.
         */
        public CrwsPointToGlobalListItemResult(CrwsAutocomplete.CrwsPointToGlobalListItemParam param, JSONObject json) {
            super(param, CrwsBase.CrwsError.create(json));
            if (isValidResult()) {
                JSONObject data = json.optJSONObject("data");
                // optJSONObject yields null when "data" is missing or is not an object, so even a
                // valid result can hold a null item.
                this.item = data != null ? new CrwsPlaces.CrwsGlobalListItemInfo(data) : null;
            } else {
                this.item = null;
            }
        }

        public CrwsPointToGlobalListItemResult(ParcelReader parcelReader) {
            super(parcelReader);
            if (isValidResult()) {
                this.item = (CrwsPlaces.CrwsGlobalListItemInfo) parcelReader.readObject(CrwsPlaces.CrwsGlobalListItemInfo.CREATOR);
            } else {
                this.item = null;
            }
        }
    }

    /**
     * A timetable-object search with listId 0, fixed searchMode and ttInfoDetails values and the
     * default count of 10, whose result also pulls out a single station key.
     */
    public static class CrwsResolveStationKeyParam extends CrwsAutocomplete.CrwsSearchTimetableObjectParam {
        public static final ParcelCreator CREATOR = new ParcelableCreator(12);

        public CrwsResolveStationKeyParam(String combId, String mask) {
            // These fixed numbers pass through unchanged as the searchMode, ttInfoDetails and
            // maxCount query parameters of the parent.
            super(combId, 0, mask, 508, 256471, MAX_COUNT_DEFAULT);
        }

        /**
         * Unlike the parent, which drops the segment when listId is 0, this always appends "0",
         * giving [combId, timetableObjects, 0].
         */
        @Override
        public void addPathSegments(CrwsContext crwsContext, TaskInterfaces.ITask taskContext, List<String> list) {
            list.add(getCombId());
            list.add("timetableObjects");
            list.add(String.valueOf(0));
        }

        public CrwsResolveStationKeyParam(ParcelReader parcelReader) {
            super(parcelReader);
        }

        @Override
        public CrwsAutocomplete.CrwsResolveStationKeyResult createErrorResult(CrwsContext crwsContext, TaskInterfaces.ITask taskContext, TaskErrors.ITaskError error) {
            return new CrwsAutocomplete.CrwsResolveStationKeyResult(this, error);
        }

        /**
         * Parsing can throw JSONException, for example when an entry of "data" or "stations" is
         * not a JSON object.
         */
        @Override
        public CrwsAutocomplete.CrwsResolveStationKeyResult createResult(CrwsContext crwsContext, TaskInterfaces.ITask taskContext, JSONObject json) throws JSONException {
            return new CrwsAutocomplete.CrwsResolveStationKeyResult(this, json);
        }
    }

    /**
     * Extends the timetable-object result, so it keeps the parsed item list and adds one station
     * key, with 0 meaning none was found.
     */
    public static class CrwsResolveStationKeyResult extends CrwsAutocomplete.CrwsSearchTimetableObjectResult {
        public static final ParcelCreator CREATOR = new ParcelableCreator(13);
        private final long stationKey;

        public long getStationKey() {
            return this.stationKey;
        }

        /**
         * The station key is written after the base fields and items, and is written even for an
         * invalid result; the ParcelReader constructor reads it in the same place, also without a
         * test.
         */
        @Override
        public void save(ParcelWriter parcelWriter, int i) {
            super.save(parcelWriter, i);
            parcelWriter.write(this.stationKey);
        }

        /**
         * An error result has no items and a station key of 0.
         */
        public CrwsResolveStationKeyResult(CrwsAutocomplete.CrwsResolveStationKeyParam param, TaskErrors.ITaskError error) {
            super(param, error, null);
            this.stationKey = 0L;
        }

        public CrwsResolveStationKeyResult(CrwsAutocomplete.CrwsResolveStationKeyParam param, JSONObject json) throws JSONException {
            super(param, json);
            // The key stays 0 if the result is invalid or if no station carries a non-zero key.
            long key = 0;
            if (isValidResult()) {
                // Take the first non-zero station key found in the results
                JSONArray data = JsonHelper.getArray("data", json);
                // The key == 0 test stops the outer loop once an inner loop has found a key. For
                // example, with data [{stations:[{key:0},{key:55}]},{stations:[{key:7}]}] the
                // result is 55 and the second entry is never read.
                for (int i = 0; i < data.length() && key == 0; i++) {
                    JSONArray stations = JsonHelper.getArray("stations", data.getJSONObject(i));
                    for (int i2 = 0; i2 < stations.length(); i2++) {
                        // optLong returns 0 when "key" is missing, so such a station is skipped
                        // just like one whose key is 0.
                        key = stations.getJSONObject(i2).optLong("key");
                        if (key != 0) {
                            break;
                        }
                    }
                }
            }
            this.stationKey = key;
        }

        public CrwsResolveStationKeyResult(ParcelReader parcelReader) {
            super(parcelReader);
            this.stationKey = parcelReader.readLong();
        }
    }

    /**
     * Immutable request for a text search in a global list; equality, hashing and the parcel form
     * all cover the same three fields.
     */
    public static class CrwsSearchGlobalListItemsParam extends CrwsBase.CrwsParam {
        public static final ParcelCreator CREATOR = new ParcelableCreator(14);
        private final String combId;
        private final int listId;
        private final String mask;

        public CrwsSearchGlobalListItemsParam(String combId, int listId, String mask) {
            this.combId = combId;
            this.listId = listId;
            this.mask = mask;
        }

        /**
         * Same path shape as the coordinate lookup: a listId of 0 adds no numeric segment.
         */
        @Override
        public void addPathSegments(CrwsContext crwsContext, TaskInterfaces.ITask taskContext, List<String> list) {
            list.add(this.combId);
            list.add("globalListItems");
            int i = this.listId;
            if (i != 0) {
                list.add(String.valueOf(i));
            }
        }

        @Override
        public void addQueryParams(CrwsContext crwsContext, TaskInterfaces.ITask taskContext, Map<String, String> map) {
            // The mask is the only query parameter this request sends.
            map.put("mask", this.mask);
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof CrwsAutocomplete.CrwsSearchGlobalListItemsParam)) {
                return false;
            }
            CrwsAutocomplete.CrwsSearchGlobalListItemsParam param = (CrwsAutocomplete.CrwsSearchGlobalListItemsParam) obj;
            // Uses instanceof rather than getClass, so an instance of a subclass with the same
            // three fields compares equal.
            if (JourneyComparator.areEqual(this.combId, param.combId) && this.listId == param.listId && JourneyComparator.areEqual(this.mask, param.mask)) {
                return true;
            }
            return false;
        }

        public String getCombId() {
            return this.combId;
        }

        public int getListId() {
            return this.listId;
        }

        public String getMask() {
            return this.mask;
        }

        /**
         * Combines the same three fields that equals compares, so equal params produce equal
         * hashes.
         */
        @Override
        public int hashCode() {
            return JourneyComparator.hashCodeOf(this.mask) + (com.albedor.threeds.sdk.infrastructure.DataHelpers.hashStep(17 * 29, 29, this.combId) + this.listId) * 29;
        }

        /**
         * The order combId, listId, mask must match the ParcelReader constructor below.
         */
        @Override
        public void save(ParcelWriter parcelWriter, int i) {
            parcelWriter.write(this.combId);
            parcelWriter.write(this.listId);
            parcelWriter.write(this.mask);
        }

        public CrwsSearchGlobalListItemsParam(ParcelReader parcelReader) {
            this.combId = parcelReader.readString();
            this.listId = parcelReader.readInt();
            this.mask = parcelReader.readString();
        }

        @Override
        public CrwsAutocomplete.CrwsSearchGlobalListItemsResult createErrorResult(CrwsContext crwsContext, TaskInterfaces.ITask taskContext, TaskErrors.ITaskError error) {
            return new CrwsAutocomplete.CrwsSearchGlobalListItemsResult(this, error, null);
        }

        @Override
        public CrwsAutocomplete.CrwsSearchGlobalListItemsResult createResult(CrwsContext crwsContext, TaskInterfaces.ITask taskContext, JSONObject json) throws JSONException {
            return new CrwsAutocomplete.CrwsSearchGlobalListItemsResult(this, json);
        }
    }

    /**
     * Holds the items matched by a global-list search; items is null for errors and for invalid
     * replies.
     */
    public static class CrwsSearchGlobalListItemsResult extends CrwsBase.CrwsResult<CrwsAutocomplete.CrwsSearchGlobalListItemsParam> {
        public static final ParcelCreator CREATOR = new ParcelableCreator(15);
        private final ImmutableList<CrwsPlaces.CrwsGlobalListItemInfo> items;

        public ImmutableList<CrwsPlaces.CrwsGlobalListItemInfo> getItems() {
            return this.items;
        }

        @Override
        public void save(ParcelWriter parcelWriter, int i) {
            super.save(parcelWriter, i);
            if (isValidResult()) {
                parcelWriter.write(this.items, i);
            }
        }

        public CrwsSearchGlobalListItemsResult(CrwsAutocomplete.CrwsSearchGlobalListItemsParam param, TaskErrors.ITaskError error, ImmutableList<CrwsPlaces.CrwsGlobalListItemInfo> items) {
            super(param, error);
            this.items = items;
        }

        /**
         * Each element of "data" is parsed into an item in reply order; a non-object element
         * throws JSONException and no result is built.
         */
        public CrwsSearchGlobalListItemsResult(CrwsAutocomplete.CrwsSearchGlobalListItemsParam param, JSONObject json) throws JSONException {
            super(param, CrwsBase.CrwsError.create(json));
            if (isValidResult()) {
                // Collect parsed items into a growing array, then wrap it as an immutable list
                Checks.checkNonnegative(4, "initialCapacity");
                // Starts with room for 4 items; an empty "data" array leaves size 0 and an empty
                // list.
                Object[] elements = new Object[4];
                JSONArray data = JsonHelper.getArray("data", json);
                int size = 0;
                for (int i = 0; i < data.length(); i++) {
                    CrwsPlaces.CrwsGlobalListItemInfo info = new CrwsPlaces.CrwsGlobalListItemInfo(data.getJSONObject(i));
                    int newSize = size + 1;
                    // The array grows only when an item does not fit, so for 6 items the fifth
                    // triggers one copy to the expanded capacity and the sixth fits into that
                    // space.
                    if (elements.length < newSize) {
                        elements = Arrays.copyOf(elements, ArrayCapacity.expandedCapacity(elements.length, newSize));
                    }
                    elements[size] = info;
                    size = newSize;
                }
                // The size tells the list how many leading slots are filled; any slots after that
                // are still null.
                this.items = ImmutableList.fromArray(size, elements);
                return;
            }
            // An invalid result stores null rather than an empty list, so callers of getItems must
            // check for null.
            this.items = null;
        }

        /**
         * The items are read only for a valid result, mirroring the test in save.
         */
        public CrwsSearchGlobalListItemsResult(ParcelReader parcelReader) {
            super(parcelReader);
            if (isValidResult()) {
                this.items = parcelReader.readImmutableList(CrwsPlaces.CrwsGlobalListItemInfo.CREATOR);
            } else {
                this.items = null;
            }
        }
    }

    /**
     * General timetable-object search; the integer options use -1 to mean "send nothing" and
     * listId uses 0 to mean "no list segment".
     */
    public static class CrwsSearchTimetableObjectParam extends CrwsBase.CrwsParam {
        public static final ParcelCreator CREATOR = new ParcelableCreator(16);
        /**
         * Default result count, used by the station-key request above.
         */
        public static final int MAX_COUNT_DEFAULT = 10;
        private final String combId;
        private final int listId;
        private final int maxCount;
        private final String mask;
        private final int searchMode;
        private final int ttInfoDetails;

        public CrwsSearchTimetableObjectParam(String combId, int listId, String mask, int searchMode, int ttInfoDetails, int maxCount) {
            this.combId = combId;
            this.listId = listId;
            this.mask = mask;
            this.searchMode = searchMode;
            this.ttInfoDetails = ttInfoDetails;
            this.maxCount = maxCount;
        }

        /**
         * For listId 0 the path is just [combId, timetableObjects]; any other value is appended as
         * text.
         */
        @Override
        public void addPathSegments(CrwsContext crwsContext, TaskInterfaces.ITask taskContext, List<String> list) {
            list.add(this.combId);
            list.add("timetableObjects");
            int i = this.listId;
            if (i != 0) {
                list.add(String.valueOf(i));
            }
        }

        /**
         * The mask is always put, but each option equal to -1 is left out; for example searchMode
         * 2, ttInfoDetails -1 and maxCount 10 give mask, searchMode=2 and maxCount=10.
         */
        @Override
        public void addQueryParams(CrwsContext crwsContext, TaskInterfaces.ITask taskContext, Map<String, String> map) {
            map.put("mask", this.mask);
            int i = this.searchMode;
            if (i != -1) {
                map.put("searchMode", String.valueOf(i));
            }
            int i2 = this.ttInfoDetails;
            if (i2 != -1) {
                map.put("ttInfoDetails", String.valueOf(i2));
            }
            int i10 = this.maxCount;
            if (i10 != -1) {
                map.put("maxCount", String.valueOf(i10));
            }
        }

        /**
         * Uses getClass, so a station-key param never equals a plain search param with the same
         * field values, and the reverse holds too.
         */
        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null || getClass() != obj.getClass()) {
                return false;
            }
            CrwsAutocomplete.CrwsSearchTimetableObjectParam param = (CrwsAutocomplete.CrwsSearchTimetableObjectParam) obj;
            if (this.listId != param.listId || this.searchMode != param.searchMode || this.ttInfoDetails != param.ttInfoDetails || this.maxCount != param.maxCount) {
                return false;
            }
            String combId = this.combId;
            if (combId != null ? !combId.equals(param.combId) : param.combId != null) {
                return false;
            }
            String mask = this.mask;
            String otherMask = param.mask;
            if (mask != null) {
                return mask.equals(otherMask);
            }
            return otherMask == null;
        }

        public String getCombId() {
            return this.combId;
        }

        public int getListId() {
            return this.listId;
        }

        public String getMask() {
            return this.mask;
        }

        public int getSearchMode() {
            return this.searchMode;
        }

        public int getTtInfoDetails() {
            return this.ttInfoDetails;
        }

        /**
         * A 31-based hash over all six fields in the order combId, listId, mask, searchMode,
         * ttInfoDetails, maxCount, with null strings counting as 0; these are the same fields
         * equals compares.
         */
        @Override
        public int hashCode() {
            String combId = this.combId;
            int i = 0;
            int hashCode = (((combId != null ? combId.hashCode() : 0) * 31) + this.listId) * 31;
            String mask = this.mask;
            if (mask != null) {
                i = mask.hashCode();
            }
            return ((((((hashCode + i) * 31) + this.searchMode) * 31) + this.ttInfoDetails) * 31) + this.maxCount;
        }

        /**
         * The six fields are written in a fixed order that the ParcelReader constructor repeats,
         * and the station-key param reuses the same layout through super.
         */
        @Override
        public void save(ParcelWriter parcelWriter, int i) {
            parcelWriter.write(this.combId);
            parcelWriter.write(this.listId);
            parcelWriter.write(this.mask);
            parcelWriter.write(this.searchMode);
            parcelWriter.write(this.ttInfoDetails);
            parcelWriter.write(this.maxCount);
        }

        /**
         * Reads the six fields in the order save writes them.
         */
        public CrwsSearchTimetableObjectParam(ParcelReader parcelReader) {
            this.combId = parcelReader.readString();
            this.listId = parcelReader.readInt();
            this.mask = parcelReader.readString();
            this.searchMode = parcelReader.readInt();
            this.ttInfoDetails = parcelReader.readInt();
            this.maxCount = parcelReader.readInt();
        }

        /**
         * An error result carries null items.
         */
        @Override
        public CrwsAutocomplete.CrwsSearchTimetableObjectResult createErrorResult(CrwsContext crwsContext, TaskInterfaces.ITask taskContext, TaskErrors.ITaskError error) {
            return new CrwsAutocomplete.CrwsSearchTimetableObjectResult(this, error, null);
        }

        @Override
        public CrwsAutocomplete.CrwsSearchTimetableObjectResult createResult(CrwsContext crwsContext, TaskInterfaces.ITask taskContext, JSONObject json) throws JSONException {
            return new CrwsAutocomplete.CrwsSearchTimetableObjectResult(this, json);
        }
    }

    /**
     * Holds the timetable objects a search returned; items is null whenever the result is not
     * valid.
     */
    public static class CrwsSearchTimetableObjectResult extends CrwsBase.CrwsResult<CrwsAutocomplete.CrwsSearchTimetableObjectParam> {
        public static final ParcelCreator CREATOR = new ParcelableCreator(17);
        private final ImmutableList<CrwsPlaces.CrwsTimetableObjectInfo> items;

        public ImmutableList<CrwsPlaces.CrwsTimetableObjectInfo> getItems() {
            return this.items;
        }

        @Override
        public void save(ParcelWriter parcelWriter, int i) {
            super.save(parcelWriter, i);
            if (isValidResult()) {
                parcelWriter.write(this.items, i);
            }
        }

        public CrwsSearchTimetableObjectResult(CrwsAutocomplete.CrwsSearchTimetableObjectParam param, TaskErrors.ITaskError error, ImmutableList<CrwsPlaces.CrwsTimetableObjectInfo> items) {
            super(param, error);
            this.items = items;
        }

        /**
         * Builds items the same way as the global-list result: each "data" element is parsed in
         * order into an array that grows as needed and is wrapped as an immutable list of that
         * size.
         */
        public CrwsSearchTimetableObjectResult(CrwsAutocomplete.CrwsSearchTimetableObjectParam param, JSONObject json) throws JSONException {
            super(param, CrwsBase.CrwsError.create(json));
            if (isValidResult()) {
                // Collect parsed items into a growing array, then wrap it as an immutable list
                Checks.checkNonnegative(4, "initialCapacity");
                Object[] elements = new Object[4];
                JSONArray data = JsonHelper.getArray("data", json);
                int size = 0;
                for (int i = 0; i < data.length(); i++) {
                    CrwsPlaces.CrwsTimetableObjectInfo info = new CrwsPlaces.CrwsTimetableObjectInfo(data.getJSONObject(i));
                    int newSize = size + 1;
                    if (elements.length < newSize) {
                        elements = Arrays.copyOf(elements, ArrayCapacity.expandedCapacity(elements.length, newSize));
                    }
                    elements[size] = info;
                    size = newSize;
                }
                this.items = ImmutableList.fromArray(size, elements);
                return;
            }
            this.items = null;
        }

        /**
         * The items are read only for a valid result, matching the condition in save; the
         * station-key subclass then reads its own key after this.
         */
        public CrwsSearchTimetableObjectResult(ParcelReader parcelReader) {
            super(parcelReader);
            if (isValidResult()) {
                this.items = parcelReader.readImmutableList(CrwsPlaces.CrwsTimetableObjectInfo.CREATOR);
            } else {
                this.items = null;
            }
        }
    }
}
