/*
 * Describes two ESWS web-service calls for special offers and the data they carry. One call
 * fetches the special-offer configuration: regions, each holding filters and groups of standalone
 * tickets. The other adds chosen standalone offers to a basket with a PUT request whose JSON body
 * is built from EswsStandaloneOfferRequest objects. Each param class supplies path segments, query
 * parameters, HTTP method and body, and turns either a parsed JSON response or an error into its
 * matching result class. Every nested class can be written to and restored from a parcel, and each
 * ParcelReader constructor must read fields in exactly the order its save method writes them.
 */
package cz.welnorex.jizdnirady.esws;

import cz.welnorex.jizdnirady.lib.task.TaskInterfaces;
import json.JsonHelper;
import cz.welnorex.jizdnirady.crws.CrwsDateFormatter;
import cz.welnorex.jizdnirady.lib.base.ApiBase;
import cz.welnorex.jizdnirady.lib.task.TaskContext;
import cz.welnorex.jizdnirady.lib.task.TaskErrors;
import cz.welnorex.jizdnirady.lib.task.ws.WsBase;
import cz.welnorex.jizdnirady.lib.task.ws.WsBase.WsResult;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import collect.ImmutableList;
import t5.UnmodifiableListIterator;
import time.DateTime;
import org.joda.time.base.AbstractInstant;
import parcel.ParcelCreator;
import parcel.ParcelReader;
import parcel.ParcelWriter;

/**
 * Holder of the EswsSpecialOffers nested classes.
 */
public class EswsSpecialOffers {

    /**
     * Request that adds standalone special offers to an existing basket, identified by basketId,
     * with the offers passed as a list of EswsStandaloneOfferRequest.
     */
    public static class EswsAddToBasketSpecialParam extends EswsBase.EswsParam {
        /**
         * The nested classes pass the numbers 9 to 18 to EswsParcelCreator, each number used by
         * one class only.
         */
        public static final ParcelCreator CREATOR = new EswsParcelCreator(9);
        private final String basketId;
        /**
         * Elements are treated as EswsStandaloneOfferRequest: getPostContent casts each one, and
         * the parcel constructor restores them with that class's CREATOR.
         */
        private final ImmutableList regionalRequests;

        public EswsAddToBasketSpecialParam(String basketId, ImmutableList regionalRequests) {
            this.basketId = basketId;
            this.regionalRequests = regionalRequests;
        }

        @Override
        public void addPathSegments(EswsContext context, TaskInterfaces.ITask task, List<String> list) {
            // The same fixed first segment starts the configuration request's path; the basket id
            // goes third, so for basket "b1" the segments are this value, "basket", "b1",
            // "addSpecial".
            list.add("D0C5159B-8675-462E-AC7A-340662603DD6");
            list.add("basket");
            list.add(this.basketId);
            list.add("addSpecial");
        }

        @Override
        public void addQueryParams(EswsContext context, TaskInterfaces.ITask task, Map<String, String> map) {
        }

        public String getBasketId() {
            return this.basketId;
        }

        @Override
        public String getHttpMethod() {
            return "PUT";
        }

        @Override
        public JSONObject getPostContent(TaskContext taskContext, TaskInterfaces.ITask task) throws JSONException {
            // Builds {"request": {"standaloneRequests": [...]}} with one object per request in
            // list order; an empty list still sends an empty array.
            JSONArray array = new JSONArray();
            UnmodifiableListIterator iterator = this.regionalRequests.listIterator(0);
            while (iterator.hasNext()) {
                // Each element goes through its own createJSON, so a request with a station nests
                // a "stationFrom" object; an element of another type throws ClassCastException
                // here.
                array.put(((EswsSpecialOffers.EswsStandaloneOfferRequest) iterator.next()).createJSON());
            }
            JSONObject requestJson = new JSONObject();
            requestJson.put("standaloneRequests", array);
            JSONObject json = new JSONObject();
            json.put("request", requestJson);
            return json;
        }

        public ImmutableList getRegionalRequests() {
            return this.regionalRequests;
        }

        @Override
        public void save(ParcelWriter parcelWriter, int flags) {
            // The basket id is written first and the request list second, the same order the
            // ParcelReader constructor reads them.
            parcelWriter.write(this.basketId);
            parcelWriter.write(this.regionalRequests, flags);
        }

        @Override
        public EswsSpecialOffers.EswsAddToBasketSpecialResult createErrorResult(EswsContext context, TaskInterfaces.ITask task, TaskErrors.ITaskError error) {
            // Error results carry no basket info, so getInfo returns null for them.
            return new EswsSpecialOffers.EswsAddToBasketSpecialResult(this, error, null);
        }

        @Override
        public EswsSpecialOffers.EswsAddToBasketSpecialResult createResult(EswsContext context, TaskInterfaces.ITask task, JSONObject json) throws JSONException {
            // Parsing of the basket info happens in the result constructor, and only when the base
            // result is valid.
            return new EswsSpecialOffers.EswsAddToBasketSpecialResult(this, json);
        }

        public EswsAddToBasketSpecialParam(ParcelReader parcelReader) {
            this.basketId = parcelReader.readString();
            // Reads in the order save wrote: the basket id, then the list rebuilt with
            // EswsStandaloneOfferRequest.CREATOR.
            this.regionalRequests = parcelReader.readImmutableList(EswsSpecialOffers.EswsStandaloneOfferRequest.CREATOR);
        }
    }

    /**
     * Result of adding special offers: the base result state plus the basket info parsed from the
     * same response.
     */
    public static class EswsAddToBasketSpecialResult extends EswsBase.EswsResult<EswsSpecialOffers.EswsAddToBasketSpecialParam> {
        public static final ParcelCreator CREATOR = new EswsParcelCreator(10);
        /**
         * Null unless isValidResult; built from the whole response object rather than from a
         * nested key.
         */
        private final EswsBasket.EswsGetBasketInfo info;

        public EswsAddToBasketSpecialResult(EswsSpecialOffers.EswsAddToBasketSpecialParam param, TaskErrors.ITaskError error, EswsBasket.EswsGetBasketInfo info) {
            super(param, error);
            this.info = info;
        }

        public EswsBasket.EswsGetBasketInfo getInfo() {
            return this.info;
        }

        @Override
        public void save(ParcelWriter parcelWriter, int flags) {
            // Base state is written first because the reader restores it first and then calls
            // isValidResult to decide whether basket info follows.
            super.save(parcelWriter, flags);
            // Basket info is written only for a valid result, and the ParcelReader constructor
            // applies the same test before reading it; changing one test without the other shifts
            // every later read.
            if (isValidResult()) {
                parcelWriter.write(this.info, flags);
            }
        }

        public EswsAddToBasketSpecialResult(EswsSpecialOffers.EswsAddToBasketSpecialParam param, JSONObject json) throws JSONException {
            super(param, json);
            if (isValidResult()) {
                // The whole response JSON is handed to EswsGetBasketInfo, so basket fields are
                // expected at the top level of the reply.
                this.info = new EswsBasket.EswsGetBasketInfo(json);
            } else {
                this.info = null;
            }
        }

        public EswsAddToBasketSpecialResult(ParcelReader parcelReader) {
            super(parcelReader);
            if (isValidResult()) {
                this.info = (EswsBasket.EswsGetBasketInfo) parcelReader.readObject(EswsBasket.EswsGetBasketInfo.CREATOR);
            } else {
                this.info = null;
            }
        }
    }

    /**
     * Request for the special-offer configuration. A non-empty versionTimestamp is sent as a query
     * parameter, and an HTTP 304 reply is accepted and turned into a not-modified result.
     */
    public static class EswsGetSpecialOffersConfigParam extends EswsBase.EswsParam {
        public static final ParcelCreator CREATOR = new EswsParcelCreator(11);
        /**
         * Never null: the constructor replaces null with "", and "" leaves the parameter out of
         * the query.
         */
        private final String versionTimestamp;

        public EswsGetSpecialOffersConfigParam() {
            this("");
        }

        @Override
        public void addPathSegments(EswsContext context, TaskInterfaces.ITask task, List<String> list) {
            // Same fixed first segment as the basket request, followed by "enum" and
            // "specialOffers".
            list.add("D0C5159B-8675-462E-AC7A-340662603DD6");
            list.add("enum");
            list.add("specialOffers");
        }

        @Override
        public void addQueryParams(EswsContext context, TaskInterfaces.ITask task, Map<String, String> map) {
            // With versionTimestamp "" nothing is added; with a value such as "abc", the map gets
            // versionTimestamp=abc.
            if (!this.versionTimestamp.isEmpty()) {
                map.put("versionTimestamp", this.versionTimestamp);
            }
        }

        @Override
        public String getHttpMethod() {
            return "GET";
        }

        @Override
        public boolean isResponseCodeValid(int responseCode) {
            // Accepts 304 on top of every code the base check accepts, so a not-modified reply
            // passes this check even if the base check alone would reject it.
            return responseCode == 304 || super.isResponseCodeValid(responseCode);
        }

        @Override
        public void save(ParcelWriter parcelWriter, int flags) {
            // Only the timestamp is parcelled; the ParcelReader constructor reads back that single
            // string.
            parcelWriter.write(this.versionTimestamp);
        }

        public EswsGetSpecialOffersConfigParam(String versionTimestamp) {
            this.versionTimestamp = versionTimestamp == null ? "" : versionTimestamp;
        }

        @Override
        public EswsSpecialOffers.EswsGetSpecialOffersConfigResult createErrorResult(EswsContext context, TaskInterfaces.ITask task, TaskErrors.ITaskError error) {
            return new EswsSpecialOffers.EswsGetSpecialOffersConfigResult(this, error, null);
        }

        @Override
        public EswsSpecialOffers.EswsGetSpecialOffersConfigResult createResult(EswsContext context, TaskInterfaces.ITask task, JSONObject json) throws JSONException {
            return new EswsSpecialOffers.EswsGetSpecialOffersConfigResult(this, json);
        }

        @Override
        public WsBase.WsResultType createResult(TaskContext taskContext, TaskInterfaces.ITask task, p7.s_2 response, OutputStream outputStream) {
            try {
                // 304: the configuration for the sent versionTimestamp has not changed
                if (response.H().a() == 304) {
                    return new EswsSpecialOffers.EswsGetSpecialOffersConfigResult(this);
                }
            } catch (Exception ignored) {
            }
            return super.createResult(taskContext, task, response, outputStream);
        }

        public EswsGetSpecialOffersConfigParam(ParcelReader parcelReader) {
            this.versionTimestamp = parcelReader.readString();
        }
    }

    /**
     * Result of the configuration request in one of three states: error (created with null regions
     * by createErrorResult), not modified (notModified true, regions null) or a full configuration
     * with regions and the server's versionTimestamp.
     */
    public static class EswsGetSpecialOffersConfigResult extends EswsBase.EswsResult<EswsSpecialOffers.EswsGetSpecialOffersConfigParam> {
        public static final ParcelCreator CREATOR = new EswsParcelCreator(12);
        /**
         * True only for the instance built from a 304 reply. regions is then null and
         * versionTimestamp is "", so test isNotModified before using getRegions.
         */
        private final boolean notModified;
        private final ImmutableList regions;
        /**
         * Taken from the response's "versionTimestamp" key; it is a string of the same kind
         * EswsGetSpecialOffersConfigParam accepts for its query parameter.
         */
        private final String versionTimestamp;

        public EswsGetSpecialOffersConfigResult(EswsSpecialOffers.EswsGetSpecialOffersConfigParam param, TaskErrors.ITaskError error, ImmutableList regions) {
            super(param, error);
            this.regions = regions;
            this.versionTimestamp = "";
            this.notModified = false;
        }

        public ImmutableList getRegions() {
            return this.regions;
        }

        public String getVersionTimestamp() {
            return this.versionTimestamp;
        }

        public boolean isNotModified() {
            return this.notModified;
        }

        @Override
        public void save(ParcelWriter parcelWriter, int flags) {
            super.save(parcelWriter, flags);
            // The timestamp and the notModified flag are always written, and the flag must precede
            // the list because the reader uses it to decide whether regions follow.
            parcelWriter.write(this.versionTimestamp);
            parcelWriter.write(this.notModified);
            // Regions are written only for a valid, modified result; the reader repeats exactly
            // this test with the flag it has just read.
            if (!isValidResult() || this.notModified) {
                return;
            }
            parcelWriter.write(this.regions, flags);
        }

        public EswsGetSpecialOffersConfigResult(EswsSpecialOffers.EswsGetSpecialOffersConfigParam param) {
            // Built for a 304 reply and reported with ERR_OK, while holding no regions and an
            // empty timestamp.
            super(param, TaskErrors.BaseError.ERR_OK);
            this.regions = null;
            this.versionTimestamp = "";
            this.notModified = true;
        }

        public EswsGetSpecialOffersConfigResult(EswsSpecialOffers.EswsGetSpecialOffersConfigParam param, JSONObject json) throws JSONException {
            super(param, json);
            if (isValidResult()) {
                // Each element of "regions" becomes an EswsSpecialOffersRegionInfo, which parses
                // its own filters and groups in turn, so this one loop builds the whole
                // configuration tree.
                JSONArray array = JsonHelper.readJsonArray("regions", json);
                r0.Checks.checkNonnegative(4, "initialCapacity");
                // Room for 4 at the start; with 5 regions the array is copied once, when index 4
                // needs newSize 5, and the first four entries keep their slots.
                Object[] elements = new Object[4];
                int size = 0;
                for (int index = 0; index < array.length(); index++) {
                    EswsSpecialOffers.EswsSpecialOffersRegionInfo region = new EswsSpecialOffers.EswsSpecialOffersRegionInfo(array.getJSONObject(index));
                    int newSize = size + 1;
                    // grow the backing array when it is full
                    if (elements.length < newSize) {
                        // Existing entries are copied into an array of the length t5.b.c gives for
                        // the current length and the needed size.
                        elements = Arrays.copyOf(elements, t5.b.c(elements.length, newSize));
                    }
                    elements[size] = region;
                    size = newSize;
                }
                this.regions = ImmutableList.h(size, elements);
                // optString yields "" for a missing key, so a response without a version leaves
                // getVersionTimestamp empty.
                this.versionTimestamp = json.optString("versionTimestamp");
            } else {
                this.regions = null;
                this.versionTimestamp = "";
            }
            // Results parsed from JSON are never marked not modified, valid or not.
            this.notModified = false;
        }

        public EswsGetSpecialOffersConfigResult(ParcelReader parcelReader) {
            super(parcelReader);
            this.versionTimestamp = parcelReader.readString();
            // Read into a local first because the same value then decides whether a region list
            // follows in the parcel.
            boolean readBoolean = parcelReader.readBoolean();
            this.notModified = readBoolean;
            if (!isValidResult() || readBoolean) {
                this.regions = null;
            } else {
                this.regions = parcelReader.readImmutableList(EswsSpecialOffers.EswsSpecialOffersRegionInfo.CREATOR);
            }
        }
    }

    /**
     * One filter choice of a region: an id, a display name and whether it starts selected.
     */
    public static class EswsSpecialOffersFilterInfo extends ApiBase.ApiParcelable {
        public static final ParcelCreator CREATOR = new EswsParcelCreator(13);
        private final String id;
        private final boolean isPreselected;
        private final String name;

        public EswsSpecialOffersFilterInfo(JSONObject json) {
            this.id = JsonHelper.readString("id", json);
            this.name = JsonHelper.readString("name", json);
            // A missing "isPreselected" reads as false.
            this.isPreselected = json.optBoolean("isPreselected");
        }

        public String getId() {
            return this.id;
        }

        public String getName() {
            return this.name;
        }

        public boolean isPreselected() {
            return this.isPreselected;
        }

        @Override
        public void save(ParcelWriter parcelWriter, int flags) {
            // Order id, name, isPreselected must match the ParcelReader constructor below.
            parcelWriter.write(this.id);
            parcelWriter.write(this.name);
            parcelWriter.write(this.isPreselected);
        }

        public EswsSpecialOffersFilterInfo(ParcelReader parcelReader) {
            this.id = parcelReader.readString();
            this.name = parcelReader.readString();
            this.isPreselected = parcelReader.readBoolean();
        }
    }

    /**
     * A named group of standalone tickets inside a region, parsed from the "name" and
     * "standaloneTickets" keys.
     */
    public static class EswsSpecialOffersGroupInfo extends ApiBase.ApiParcelable {
        public static final ParcelCreator CREATOR = new EswsParcelCreator(14);
        private final String name;
        /**
         * Filled from "standaloneTickets"; elements are EswsStandaloneTicketInfo, which the parcel
         * constructor relies on when it reads them back.
         */
        private final ImmutableList regionalTickets;

        public EswsSpecialOffersGroupInfo(JSONObject json) throws JSONException {
            this.name = JsonHelper.readString("name", json);
            JSONArray array = JsonHelper.readJsonArray("standaloneTickets", json);
            r0.Checks.checkNonnegative(4, "initialCapacity");
            // Same growth scheme as the region list: start with room for 4 and copy to a longer
            // array when the next ticket does not fit.
            Object[] elements = new Object[4];
            int size = 0;
            for (int index = 0; index < array.length(); index++) {
                EswsSpecialOffers.EswsStandaloneTicketInfo ticket = new EswsSpecialOffers.EswsStandaloneTicketInfo(array.getJSONObject(index));
                int newSize = size + 1;
                // grow the backing array when it is full
                if (elements.length < newSize) {
                    elements = Arrays.copyOf(elements, t5.b.c(elements.length, newSize));
                }
                elements[size] = ticket;
                size = newSize;
            }
            this.regionalTickets = ImmutableList.h(size, elements);
        }

        public String getName() {
            return this.name;
        }

        public ImmutableList getRegionalTickets() {
            return this.regionalTickets;
        }

        @Override
        public void save(ParcelWriter parcelWriter, int flags) {
            // Name first, ticket list second, mirrored by the ParcelReader constructor.
            parcelWriter.write(this.name);
            parcelWriter.write(this.regionalTickets, flags);
        }

        public EswsSpecialOffersGroupInfo(ParcelReader parcelReader) {
            this.name = parcelReader.readString();
            this.regionalTickets = parcelReader.readImmutableList(EswsSpecialOffers.EswsStandaloneTicketInfo.CREATOR);
        }
    }

    /**
     * One region of the configuration with its display values, limits, allowed activation types as
     * a bit mask, and its filters and ticket groups.
     */
    public static class EswsSpecialOffersRegionInfo extends ApiBase.ApiParcelable {
        public static final ParcelCreator CREATOR = new EswsParcelCreator(15);
        /**
         * Values of regionType; a response without "regionType" yields 0, the same as
         * REGION_TYPE_KRAJ.
         */
        public static final int REGION_TYPE_KRAJ = 0;
        public static final int REGION_TYPE_MESTO = 1;
        /**
         * Bit mask tested by isActivationTypeAllowed; once read from JSON it is never 0, because
         * readAllowedActivationTypes falls back to 1.
         */
        private final int allowedActivationTypes;
        private final String areaCoordinates;
        private final String crwsCombinationId;
        private final String id;
        private final ImmutableList filters;
        private final ImmutableList groups;
        private final boolean hasRequiredStopSelection;
        private final int maxCount;
        private final int minVersionAndroid;
        private final String name;
        private final int regionType;

        public EswsSpecialOffersRegionInfo(JSONObject json) throws JSONException {
            this.id = JsonHelper.readString("id", json);
            this.name = JsonHelper.readString("name", json);
            this.regionType = json.optInt("regionType");
            this.areaCoordinates = JsonHelper.readString("areaCoordinates", json);
            this.crwsCombinationId = JsonHelper.readString("crwsCombinationId", json);
            // Missing "minVersionAndroid" and "maxCount" read as 0, and a missing
            // "hasRequiredStopSelection" reads as false.
            this.minVersionAndroid = json.optInt("minVersionAndroid");
            this.maxCount = json.optInt("maxCount");
            this.hasRequiredStopSelection = json.optBoolean("hasRequiredStopSelection");
            this.allowedActivationTypes = readAllowedActivationTypes(json);
            // Filters are collected with the same start-at-4, copy-when-full scheme used for
            // regions and tickets.
            JSONArray filtersArray = JsonHelper.readJsonArray("filters", json);
            r0.Checks.checkNonnegative(4, "initialCapacity");
            Object[] filterElements = new Object[4];
            int filterCount = 0;
            for (int index = 0; index < filtersArray.length(); index++) {
                EswsSpecialOffers.EswsSpecialOffersFilterInfo filter = new EswsSpecialOffers.EswsSpecialOffersFilterInfo(filtersArray.getJSONObject(index));
                int newCount = filterCount + 1;
                // grow the backing array when it is full
                if (filterElements.length < newCount) {
                    filterElements = Arrays.copyOf(filterElements, t5.b.c(filterElements.length, newCount));
                }
                filterElements[filterCount] = filter;
                filterCount = newCount;
            }
            this.filters = ImmutableList.h(filterCount, filterElements);
            // Groups use the same growth scheme; each group parses its own ticket list.
            JSONArray groupsArray = JsonHelper.readJsonArray("groups", json);
            r0.Checks.checkNonnegative(4, "initialCapacity");
            Object[] groupElements = new Object[4];
            int groupCount = 0;
            for (int index = 0; index < groupsArray.length(); index++) {
                EswsSpecialOffers.EswsSpecialOffersGroupInfo group = new EswsSpecialOffers.EswsSpecialOffersGroupInfo(groupsArray.getJSONObject(index));
                int newCount = groupCount + 1;
                if (groupElements.length < newCount) {
                    groupElements = Arrays.copyOf(groupElements, t5.b.c(groupElements.length, newCount));
                }
                groupElements[groupCount] = group;
                groupCount = newCount;
            }
            this.groups = ImmutableList.h(groupCount, groupElements);
        }

        /**
         * Derives the activation bit mask. A non-zero "allowedActivationTypes" is used as is. If
         * it is 0 or missing and "hasManualActivationAllowed" is true, the mask becomes 7;
         * otherwise it falls back to 1. Examples: {"allowedActivationTypes":2} gives 2,
         * {"hasManualActivationAllowed":true} gives 7, {} gives 1.
         */
        private static int readAllowedActivationTypes(JSONObject json) {
            int optInt = json.optInt("allowedActivationTypes");
            if (optInt == 0 && json.optBoolean("hasManualActivationAllowed")) {
                // 7 has the three lowest bits set, so types 1, 2 and 4 all pass
                // isActivationTypeAllowed.
                optInt = 7;
            }
            if (optInt != 0) {
                return optInt;
            }
            // nothing set: only the default activation type
            return 1;
        }

        public int getAllowedActivationTypes() {
            return this.allowedActivationTypes;
        }

        public String getAreaCoordinates() {
            return this.areaCoordinates;
        }

        public String getCrwsCombinationId() {
            return this.crwsCombinationId;
        }

        public ImmutableList getFilters() {
            return this.filters;
        }

        public ImmutableList getGroups() {
            return this.groups;
        }

        public String getId() {
            return this.id;
        }

        public int getMaxCount() {
            return this.maxCount;
        }

        public int getMinVersionAndroid() {
            return this.minVersionAndroid;
        }

        public String getName() {
            return this.name;
        }

        public int getRegionType() {
            return this.regionType;
        }

        public boolean hasRequiredStopSelection() {
            return this.hasRequiredStopSelection;
        }

        public boolean isActivationTypeAllowed(int activationType) {
            // Bitwise test: with mask 7, type 4 gives 4 & 7 = 4 and passes, while type 8 gives 0
            // and fails; a value combining several bits passes if any one of them is in the mask.
            return (activationType & this.allowedActivationTypes) != 0;
        }

        @Override
        public void save(ParcelWriter parcelWriter, int flags) {
            // Write order, from id through groups, must stay identical to the read order in the
            // ParcelReader constructor.
            parcelWriter.write(this.id);
            parcelWriter.write(this.name);
            parcelWriter.write(this.regionType);
            parcelWriter.write(this.areaCoordinates);
            parcelWriter.write(this.crwsCombinationId);
            parcelWriter.write(this.minVersionAndroid);
            parcelWriter.write(this.maxCount);
            parcelWriter.write(this.hasRequiredStopSelection);
            parcelWriter.write(this.allowedActivationTypes);
            // The two lists come last; the reader restores them with the filter and group CREATORs
            // in this same order.
            parcelWriter.write(this.filters, flags);
            parcelWriter.write(this.groups, flags);
        }

        public EswsSpecialOffersRegionInfo(ParcelReader parcelReader) {
            this.id = parcelReader.readString();
            this.name = parcelReader.readString();
            this.regionType = parcelReader.readInt();
            this.areaCoordinates = parcelReader.readString();
            this.crwsCombinationId = parcelReader.readString();
            this.minVersionAndroid = parcelReader.readInt();
            this.maxCount = parcelReader.readInt();
            this.hasRequiredStopSelection = parcelReader.readBoolean();
            this.allowedActivationTypes = parcelReader.readInt();
            this.filters = parcelReader.readImmutableList(EswsSpecialOffers.EswsSpecialOffersFilterInfo.CREATOR);
            this.groups = parcelReader.readImmutableList(EswsSpecialOffers.EswsSpecialOffersGroupInfo.CREATOR);
        }
    }

    /**
     * One standalone offer to place in a basket: region, offer, count, optional starting station
     * and activation type. createJSON turns it into one element of the addSpecial request body.
     */
    public static class EswsStandaloneOfferRequest extends ApiBase.ApiParcelable {
        public static final ParcelCreator CREATOR = new EswsParcelCreator(16);
        private final int activationType;
        private final int count;
        private final String offerId;
        private final String regionId;
        /**
         * May be null; createJSON then leaves out "stationFrom", and the parcel stores it through
         * writeOpt and readOptObject.
         */
        private final EswsSpecialOffers.EswsStandaloneOfferStation stationFrom;

        public EswsStandaloneOfferRequest(String regionId, String offerId, int count, EswsSpecialOffers.EswsStandaloneOfferStation stationFrom, int activationType) {
            this.regionId = regionId;
            this.offerId = offerId;
            this.count = count;
            this.stationFrom = stationFrom;
            this.activationType = activationType;
        }

        public JSONObject createJSON() throws JSONException {
            JSONObject json = new JSONObject();
            json.put("regionId", this.regionId);
            json.put("offerId", this.offerId);
            json.put("count", this.count);
            EswsSpecialOffers.EswsStandaloneOfferStation station = this.stationFrom;
            if (station != null) {
                json.put("stationFrom", station.createJSON());
            }
            // Always sent, even when 0, unlike the optional station.
            json.put("activationType", this.activationType);
            return json;
        }

        public int getActivationType() {
            return this.activationType;
        }

        public int getCount() {
            return this.count;
        }

        public String getOfferId() {
            return this.offerId;
        }

        public String getRegionId() {
            return this.regionId;
        }

        public EswsSpecialOffers.EswsStandaloneOfferStation getStationFrom() {
            return this.stationFrom;
        }

        @Override
        public void save(ParcelWriter parcelWriter, int flags) {
            parcelWriter.write(this.regionId);
            parcelWriter.write(this.offerId);
            parcelWriter.write(this.count);
            // writeOpt is used for the nullable station so that readOptObject in the constructor
            // below can restore null.
            parcelWriter.writeOpt(this.stationFrom, flags);
            parcelWriter.write(this.activationType);
        }

        public EswsStandaloneOfferRequest(ParcelReader parcelReader) {
            this.regionId = parcelReader.readString();
            this.offerId = parcelReader.readString();
            this.count = parcelReader.readInt();
            this.stationFrom = (EswsSpecialOffers.EswsStandaloneOfferStation) parcelReader.readOptObject(EswsSpecialOffers.EswsStandaloneOfferStation.CREATOR);
            this.activationType = parcelReader.readInt();
        }
    }

    /**
     * A station chosen as the starting point of a standalone offer, sent as key, name and an
     * optional zone.
     */
    public static class EswsStandaloneOfferStation extends ApiBase.ApiParcelable {
        public static final ParcelCreator CREATOR = new EswsParcelCreator(17);
        private final int key;
        private final String name;
        private final String zone;

        public EswsStandaloneOfferStation(int key, String name, String zone) {
            this.key = key;
            this.name = name;
            this.zone = zone;
        }

        public JSONObject createJSON() throws JSONException {
            JSONObject json = new JSONObject();
            json.put("key", this.key);
            json.put("name", this.name);
            String zoneValue = this.zone;
            // The zone is omitted when null or empty, so zone "" yields only the "key" and "name"
            // entries.
            if (zoneValue != null && !zoneValue.isEmpty()) {
                json.put("zone", this.zone);
            }
            return json;
        }

        public int getKey() {
            return this.key;
        }

        public String getName() {
            return this.name;
        }

        public String getZone() {
            return this.zone;
        }

        @Override
        public void save(ParcelWriter parcelWriter, int flags) {
            parcelWriter.write(this.key);
            parcelWriter.write(this.name);
            // The zone is written with plain write, while the station as a whole is optional in
            // EswsStandaloneOfferRequest; readString below mirrors this call.
            parcelWriter.write(this.zone);
        }

        public EswsStandaloneOfferStation(ParcelReader parcelReader) {
            this.key = parcelReader.readInt();
            this.name = parcelReader.readString();
            this.zone = parcelReader.readString();
        }
    }

    /**
     * One standalone ticket offer as the server describes it: display texts, price and currency as
     * integers, offer flags, a filter id, conditions and an optional display window checked by
     * isDisplayedNow.
     */
    public static class EswsStandaloneTicketInfo extends ApiBase.ApiParcelable {
        public static final ParcelCreator CREATOR = new EswsParcelCreator(18);
        private final int currency;
        private final String description;
        /**
         * Null when the JSON field is empty, which leaves the display window open at that end.
         */
        private final DateTime displayFrom;
        private final DateTime displayUntil;
        private final String filterId;
        private final String offerId;
        private final int offerFlags;
        private final int price;
        private final String conditions;
        private final String tariffName;
        private final String validity;
        private final String validityTitle;
        private final String zonesDescription;
        private final String zonesTitle;

        public EswsStandaloneTicketInfo(JSONObject json) {
            this.offerId = JsonHelper.readString("offerId", json);
            this.tariffName = JsonHelper.readString("tariffName", json);
            this.description = JsonHelper.readString("description", json);
            // Read with optInt, so a missing price or currency becomes 0; no conversion is done
            // here.
            this.price = json.optInt("price");
            this.currency = json.optInt("currency");
            this.validity = JsonHelper.readString("validity", json);
            this.validityTitle = JsonHelper.readString("validityTitle", json);
            this.zonesTitle = JsonHelper.readString("zonesTitle", json);
            this.zonesDescription = JsonHelper.readString("zonesDescription", json);
            String displayFromText = JsonHelper.readString("displayFrom", json);
            // An empty string leaves the bound null; a non-empty value must match
            // CrwsDateFormatter.DATE_TIME_FORMATTER, otherwise Joda-Time parsing throws and the
            // whole ticket fails to parse.
            this.displayFrom = !displayFromText.isEmpty() ? CrwsDateFormatter.DATE_TIME_FORMATTER.parseDateTime(displayFromText) : null;
            String displayUntilText = JsonHelper.readString("displayUntil", json);
            this.displayUntil = !displayUntilText.isEmpty() ? CrwsDateFormatter.DATE_TIME_FORMATTER.parseDateTime(displayUntilText) : null;
            this.filterId = JsonHelper.readString("filterId", json);
            this.offerFlags = json.optInt("offerFlags");
            this.conditions = JsonHelper.readString("conditions", json);
        }

        public String getConditions() {
            return this.conditions;
        }

        public int getCurrency() {
            return this.currency;
        }

        public String getDescription() {
            return this.description;
        }

        public String getFilterId() {
            return this.filterId;
        }

        public int getOfferFlags() {
            return this.offerFlags;
        }

        public String getOfferId() {
            return this.offerId;
        }

        public int getPrice() {
            return this.price;
        }

        public String getTariffName() {
            return this.tariffName;
        }

        public String getValidity() {
            return this.validity;
        }

        public String getValidityTitle() {
            return this.validityTitle;
        }

        public String getZonesDescription() {
            return this.zonesDescription;
        }

        public String getZonesTitle() {
            return this.zonesTitle;
        }

        /**
         * True when the current time lies inside the display window, with both ends inclusive and
         * a null end left open. For a window from 10:00 to 12:00 it returns false at 09:59, true
         * at 10:00 and at 12:00, and false at 12:01.
         */
        public boolean isDisplayedNow() {
            AbstractInstant date = new DateTime();
            DateTime dateTime = this.displayFrom;
            // Before displayFrom means not yet shown; equal to displayFrom is not "before", so it
            // passes.
            if (dateTime != null && date.isBefore(dateTime)) {
                return false;
            }
            DateTime dateTime2 = this.displayUntil;
            return dateTime2 == null || !date.isAfter(dateTime2);
        }

        @Override
        public void save(ParcelWriter parcelWriter, int flags) {
            parcelWriter.write(this.offerId);
            parcelWriter.write(this.tariffName);
            parcelWriter.write(this.description);
            parcelWriter.write(this.price);
            parcelWriter.write(this.currency);
            parcelWriter.write(this.validity);
            parcelWriter.write(this.validityTitle);
            parcelWriter.write(this.zonesTitle);
            parcelWriter.write(this.zonesDescription);
            // writeOpt is used for the two nullable dates so that readOptDateTime can restore null
            // in the constructor below.
            parcelWriter.writeOpt(this.displayFrom);
            parcelWriter.writeOpt(this.displayUntil);
            parcelWriter.write(this.filterId);
            parcelWriter.write(this.offerFlags);
            parcelWriter.write(this.conditions);
        }

        public EswsStandaloneTicketInfo(ParcelReader parcelReader) {
            this.offerId = parcelReader.readString();
            this.tariffName = parcelReader.readString();
            this.description = parcelReader.readString();
            this.price = parcelReader.readInt();
            this.currency = parcelReader.readInt();
            this.validity = parcelReader.readString();
            this.validityTitle = parcelReader.readString();
            this.zonesTitle = parcelReader.readString();
            this.zonesDescription = parcelReader.readString();
            this.displayFrom = parcelReader.readOptDateTime();
            this.displayUntil = parcelReader.readOptDateTime();
            this.filterId = parcelReader.readString();
            this.offerFlags = parcelReader.readInt();
            this.conditions = parcelReader.readString();
        }
    }
}
