/*
 * Models the connection-search part of the timetable web service. Request parameter classes build
 * URL path segments, query parameters and, for POST requests, a JSON body. Their createResult
 * methods turn the reply into result objects, which parse the nested info models only when the
 * reply is valid. The models (connection lists, connections, train legs, prices, delay histories,
 * link hints) are mostly read-only and can be written to and read back from ApiDataIO or parcel
 * streams; class-version checks let older saved data load with defaults. A train leg carries
 * earlier and later alternative trains plus a selected index, and most of its getters answer for
 * whichever alternative is selected. Shared state is limited to a lazily built HTTP client for
 * base-offer price requests and a weak interner of lock keys that serializes requests on one
 * connection handle.
 */
package cz.welnorex.jizdnirady.crws;

import android.text.TextUtils;

import collect.ImmutableList;

import cz.welnorex.jizdnirady.esws.EswsBasket;
import cz.welnorex.jizdnirady.lib.base.ApiBase;
import cz.welnorex.jizdnirady.lib.base.ApiDataIO;
import cz.welnorex.jizdnirady.lib.task.TaskErrors;
import cz.welnorex.jizdnirady.lib.task.TaskInterfaces;
import cz.welnorex.jizdnirady.lib.utils.EqualsUtils;
import app.util.HttpClients;
import app.util.JsonUtils;
import cz.welnorex.jizdnirady.lib.utils.TimeUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.b.a.b_2;
import time.DateTime;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.google.common.collect.Interner;
import com.google.common.collect.Interners;
import cz.welnorex.jizdnirady.lib.task.TaskContext;
import cz.welnorex.jizdnirady.lib.task.ws.WsBase;
import cz.welnorex.jizdnirady.cpp.ParcelableCreator;
import cz.welnorex.jizdnirady.lib.base.ApiBase.ApiCreator;
import parcel.ParcelReader;
import parcel.ParcelWriter;
import json.JsonHelper;
import parcel.ParcelCreator;
import com.google.android.gms.maps.model.LatLng;
import time.DateTime;
import java.util.Arrays;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import java.util.concurrent.Callable;
import app.util.Logger;
import core.AppHolder;
import cz.welnorex.jizdnirady.lib.task.TaskInterfaces.ITaskContext;
import util.JourneyComparator;

/**
 * Works purely as a namespace: every member is a static nested class, so the outer class holds no
 * instance state of its own.
 */
public class CrwsConnections
{
    /**
     * Describes one connection search between two places with an optional via place. It POSTs to
     * combId/connections: the query carries the date, direction, count and detail masks, and the
     * JSON body carries the places, the optional connection parameters and a fixed price request.
     * The reply is parsed into a CrwsSearchConnectionsResult.
     */
    public static class CrwsSearchConnectionsParam extends CrwsBase.CrwsParam
    {
        /**
         * Saved data whose class version is at or below this value predates connectionParmsInfo
         * and connHandle, so the reading constructor falls back to null and 0 for them.
         */
        public static final int LEGACY_VERSION_1 = 1;
        /**
         * Sent as maxCount whenever the stored maxCount is zero or negative;
         * CrwsGetConnectionsPageParam reuses the same default for its page requests.
         */
        public static final int MAX_COUNT_DEFAULT = 6;

        private final String combId;
        private final CrwsPlaces.CrwsObjectName from;
        private final CrwsPlaces.CrwsObjectName to;
        private final CrwsPlaces.CrwsObjectName via;
        private final DateTime dateTime;
        private final boolean isDep;
        private final int maxCount;
        private final int maxChange;
        private final int minTime;
        private final ImmutableList<Integer> trTypeId;
        private final int customFlags;
        /**
         * May be null. When set, bit 0x10 of its customFlags picks the remMask query value, and
         * its createJSON2 form goes into the POST body as connParms.
         */
        private final ConnectionParmsInfo connectionParmsInfo;
        /**
         * Zero means no handle: the query gets connHandle only for a non-zero value, and legacy
         * saved data reads back as 0.
         */
        private final int connHandle;

        /**
         * Not final and not written by save, so a param rebuilt from saved data starts with false.
         * It only changes the user description returned by getUserDescParam.
         */
        private boolean forFavoriteSearch;

        /**
         * Stores the given references without copying them. getPostContent dereferences from, to
         * and via unconditionally, so all three must be non-null before a POST body is built.
         */
        public CrwsSearchConnectionsParam(String combId, CrwsPlaces.CrwsObjectName from, CrwsPlaces.CrwsObjectName to, CrwsPlaces.CrwsObjectName via, DateTime dateTime, boolean isDep, int maxCount, int maxChange, int minTime, ImmutableList<Integer> trTypeIdList, int customFlags, ConnectionParmsInfo cpi, int connHandle)
        {
            this.combId = combId;
            this.from = from;
            this.to = to;
            this.via = via;
            this.dateTime = dateTime;
            this.isDep = isDep;
            this.maxCount = maxCount;
            this.maxChange = maxChange;
            this.minTime = minTime;
            this.trTypeId = trTypeIdList;
            this.customFlags = customFlags;
            this.connectionParmsInfo = cpi;
            this.connHandle = connHandle;
        }

        /**
         * Reads the fields in exactly the order save writes them. Any change to save needs the
         * matching change here, guarded by a new class version so that data saved earlier still
         * reads.
         */
        public CrwsSearchConnectionsParam(ApiDataIO.ApiDataInput input)
        {
            combId = input.readString();
            from = input.readObject(CrwsPlaces.CrwsObjectName.CREATOR);
            to = input.readObject(CrwsPlaces.CrwsObjectName.CREATOR);
            via = input.readObject(CrwsPlaces.CrwsObjectName.CREATOR);
            dateTime = input.readDateTime();
            isDep = input.readBoolean();
            maxCount = input.readInt();
            maxChange = input.readInt();
            minTime = input.readInt();
            trTypeId = input.readIntegers();
            customFlags = input.readInt();
            // Older saved data ends after customFlags; reading further would consume bytes that
            // belong to whatever object follows in the stream.
            if(input.getClassVersion(CrwsSearchConnectionsParam.class.getName()) <= LEGACY_VERSION_1)
            {
                connectionParmsInfo = null;
                connHandle = 0;
            }
            else
            {
                connectionParmsInfo = input.readOptObject(ConnectionParmsInfo.CREATOR);
                connHandle = input.readInt();
            }
        }

        /**
         * Always writes the newest layout, including connectionParmsInfo (as an optional object)
         * and connHandle, which the legacy branch of the reading constructor does not expect.
         */
        @Override
        public void save(ApiDataIO.ApiDataOutput output, int flags)
        {
            output.write(combId);
            output.write(from, flags);
            output.write(to, flags);
            output.write(via, flags);
            output.write(dateTime);
            output.write(isDep);
            output.write(maxCount);
            output.write(maxChange);
            output.write(minTime);
            output.writeIntegers(trTypeId);
            output.write(customFlags);
            output.writeOpt(connectionParmsInfo, flags);
            output.write(connHandle);
        }

        /**
         * Rebuilds params from ApiDataIO streams through the reading constructor, so class-version
         * handling applies to every restored instance.
         */
        public static final ApiBase.ApiCreator<CrwsSearchConnectionsParam> CREATOR = new ApiBase.ApiCreator<CrwsSearchConnectionsParam>()
        {
            @Override
            public CrwsSearchConnectionsParam create(ApiDataIO.ApiDataInput input)
            {
                return new CrwsSearchConnectionsParam(input);
            }

            @Override
            public CrwsSearchConnectionsParam[] newArray(int size)
            {
                return new CrwsSearchConnectionsParam[size];
            }
        };

        /**
         * Produces the path combId/connections; for combId "ABC" the list receives "ABC" then
         * "connections", appended after whatever the base class put there.
         */
        @Override
        protected void addPathSegments(CrwsContext crwsTaskInfo, TaskInterfaces.ITask task1Info, List<String> pathSegments)
        {
            pathSegments.add(combId);
            pathSegments.add("connections");
        }

        /**
         * Fills the query map. dateTime is conditional, isDep, remMask, maxCount and both detail
         * masks are always sent, and connHandle only when non-zero.
         */
        @Override
        protected void addQueryParams(CrwsContext crwsTaskInfo, TaskInterfaces.ITask task1Info, Map<String, String> queryParams)
        {
            // dateTime is sent only when it differs from TimeUtils.INVALID_DATE_TIME, so a caller
            // can leave the parameter out by passing that value.
            if(!EqualsUtils.equalsCheckNull(dateTime, TimeUtils.INVALID_DATE_TIME))
                queryParams.put("dateTime", CrwsUtils.formatDateTime(dateTime));
            queryParams.put("isDep", String.valueOf(isDep));
            // The mask depends on bit 0x10 of connectionParmsInfo's customFlags, not on this
            // object's own customFlags field. With connectionParmsInfo null the second mask is
            // chosen.
            queryParams.put("remMask", String.valueOf((connectionParmsInfo != null && (connectionParmsInfo.customFlags & 0x10) != 0) ? 17391616 : 16867328));
            // A maxCount of 0 or below becomes MAX_COUNT_DEFAULT: maxCount -1 sends "6", while
            // maxCount 10 sends "10".
            queryParams.put("maxCount", String.valueOf((maxCount <= 0) ? MAX_COUNT_DEFAULT : maxCount));

            // Fixed detail masks sent on every search. The same ttDetails value is used by
            // CrwsGetConnectionsPageParam and, when fromDetail is false, by
            // CrwsGetConnectionTrainAlternativesParam.
            queryParams.put("ttInfoDetails", String.valueOf(256469));
            queryParams.put("ttDetails", String.valueOf(298363475319586849L));

            // connHandle 0 is treated as absent, so a search built without a handle sends no
            // connHandle key at all.
            if(connHandle != 0)
                queryParams.put("connHandle", String.valueOf( connHandle ));
        }

        /**
         * Returns "Favorites" once setForFavoriteSearch(true) has been called and an empty string
         * otherwise; the base class decides how that text is used.
         */
        @Override
        protected String getUserDescParam() {
            return forFavoriteSearch ? "Favorites" : "";
        }

        /**
         * Builds the body {from:[...], to:[...], via?:[...], connParms?:{...},
         * priceRequestInfo:{priceDetails:416}}. Each place is wrapped in a one-element array
         * holding its CRWS text for the Android context and the listId derived from its compound
         * name.
         */
        @Override
        public JSONObject getPostContent(TaskContext crwsService, TaskInterfaces.ITask taskInfo)
        {
            JSONObject obj = new JSONObject();
            // A JSONException is only printed. The caller then receives whatever keys were added
            // before the failure rather than an exception.
            try
            {
                JSONObject fromObject = new JSONObject();
                fromObject.put("name", from.getTextForCrws(crwsService.getAndroidContext()));
                fromObject.put("listId", CrwsPlaces.CrwsObjectName.getListId(from.getCompoundName()));
                obj.put("from", new JSONArray().put(fromObject));

                JSONObject toObject = new JSONObject();
                toObject.put("name", to.getTextForCrws(crwsService.getAndroidContext()));
                toObject.put("listId", CrwsPlaces.CrwsObjectName.getListId(to.getCompoundName()));
                obj.put("to", new JSONArray().put(toObject));

                // via is added only when its CRWS text is non-empty, yet via is still
                // dereferenced, so a search without a via place needs a CrwsObjectName with empty
                // text rather than null.
                if(!TextUtils.isEmpty(via.getTextForCrws(crwsService.getAndroidContext()))) {
                    JSONObject viaObject = new JSONObject();
                    viaObject.put("name", via.getTextForCrws(crwsService.getAndroidContext()));
                    viaObject.put("listId", CrwsPlaces.CrwsObjectName.getListId(via.getCompoundName()));
                    obj.put("via", new JSONArray().put(viaObject));
                }

                // connParms is skipped both when connectionParmsInfo is null and when createJSON2
                // produced no keys. For example, ownerMask "", maxChange -1, no non-negative
                // minTimes, no trTypeIds and no handled flag bits give an empty object.
                if(connectionParmsInfo != null)
                {
                    JSONObject parmsInfoObject = connectionParmsInfo.createJSON2();
                    if(parmsInfoObject.length() > 0)
                        obj.put("connParms", parmsInfoObject);
                }

                // The price request always carries priceDetails 416. The same constant is used by
                // the page, map-desc and price-request params, and 416 has bit 0x200 clear.
                JSONObject priceRequestInfo = new JSONObject();
                priceRequestInfo.put("priceDetails", 416);
                obj.put("priceRequestInfo", priceRequestInfo);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
            return obj;
        }

        /**
         * Called by the base class with the parsed reply; the result constructor decides validity
         * before any info is parsed.
         */
        @Override
        protected CrwsSearchConnectionsResult createResult(CrwsContext crwsTaskInfo, TaskInterfaces.ITask task1Info, JSONObject jsonObject) throws JSONException
        {
            return new CrwsSearchConnectionsResult(this, jsonObject);
        }

        /**
         * Error results carry a null info, so callers must check validity before using getInfo().
         */
        @Override
        public CrwsSearchConnectionsResult createErrorResult(CrwsContext crwsTaskInfo, TaskInterfaces.ITask task1Info, TaskErrors.ITaskError error)
        {
            return new CrwsSearchConnectionsResult(this, error, null);
        }

        @Override
        public String getHttpMethod() {
            return "POST";
        }

        public String getCombId()
        {
            return combId;
        }

        public CrwsPlaces.CrwsObjectName getFrom()
        {
            return from;
        }

        public CrwsPlaces.CrwsObjectName getTo() {
            return to;
        }

        public CrwsPlaces.CrwsObjectName getVia()
        {
            return via;
        }

        public DateTime getDateTime()
        {
            return dateTime;
        }

        public boolean getIsDep()
        {
            return isDep;
        }

        public int getMaxCount()
        {
            return maxCount;
        }

        public int getConnHandle() {
            return connHandle;
        }

        /**
         * Must be set before the request is built, since getUserDescParam reads it at that point
         * and save does not persist it.
         */
        public void setForFavoriteSearch(boolean forFavoriteSearch)
        {
            this.forFavoriteSearch = forFavoriteSearch;
        }

        /**
         * Returns a place's CRWS text, or throws JSONException whose message is a fixed prefix
         * plus the given label. For value "from", a null place or compound name gives "Missing
         * search connection parameter: from", and null or whitespace-only text gives "Empty search
         * connection parameter: from". The environment is cast to AppHolder to reach its app
         * field, so any other ITaskContext fails with ClassCastException.
         */
        private static String getRequiredSearchName(ITaskContext environment, CrwsPlaces.CrwsObjectName crwsObjectName, String value) throws JSONException {
            if ((crwsObjectName == null) || (crwsObjectName.getCompoundName() == null)) {
                StringBuilder sb = new StringBuilder();
                sb.append("Missing search connection parameter: ");
                sb.append(value);
                throw new JSONException(sb.toString());
            } else {
                String textForCrws = crwsObjectName.getTextForCrws(((AppHolder) environment).app);
                if (textForCrws == null || textForCrws.trim().isEmpty()) {
                    StringBuilder sb = new StringBuilder();
                    sb.append("Empty search connection parameter: ");
                    sb.append(value);
                    throw new JSONException(sb.toString());
                } else {
                    return textForCrws;
                }
            }
        }
    }

    /**
     * Pairs the search param with either an error or the parsed CrwsSearchConnectionInfo; info is
     * non-null only for valid results built from JSON or read from a stream.
     */
    public static class CrwsSearchConnectionsResult extends CrwsBase.CrwsResult<CrwsSearchConnectionsParam>
    {
        private final CrwsSearchConnectionInfo info;

        public CrwsSearchConnectionsResult(CrwsSearchConnectionsParam param, TaskErrors.ITaskError error, CrwsSearchConnectionInfo info)
        {
            super(param, error);

            this.info = info;
        }

        /**
         * The base constructor judges the reply first, so an invalid reply never reaches the
         * CrwsSearchConnectionInfo parser and leaves info null.
         */
        public CrwsSearchConnectionsResult(CrwsSearchConnectionsParam param, JSONObject jsonObject) throws JSONException
        {
            super(param, jsonObject);

            if(isValidResult())
                info = new CrwsSearchConnectionInfo(jsonObject);
            else
                info = null;
        }

        /**
         * Mirrors save: info is read only when the base data marks the result valid, matching the
         * conditional write, so both sides agree on the stream layout.
         */
        public CrwsSearchConnectionsResult(ApiDataIO.ApiDataInput input)
        {
            super(input);

            if(isValidResult())
                info = input.readObject(CrwsSearchConnectionInfo.CREATOR);
            else
                info = null;
        }

        /**
         * Writes info only for valid results; writing it unconditionally would break the reading
         * constructor for error results.
         */
        @Override
        public void save(ApiDataIO.ApiDataOutput output, int flags)
        {
            super.save(output, flags);

            if(isValidResult())
                output.write(info, flags);
        }

        public static final ApiBase.ApiCreator<CrwsSearchConnectionsResult> CREATOR = new ApiBase.ApiCreator<CrwsSearchConnectionsResult>()
        {
            @Override
            public CrwsSearchConnectionsResult create(ApiDataIO.ApiDataInput input)
            {
                return new CrwsSearchConnectionsResult(input);
            }

            @Override
            public CrwsSearchConnectionsResult[] newArray(int size)
            {
                return new CrwsSearchConnectionsResult[size];
            }
        };

        public CrwsSearchConnectionInfo getInfo()
        {
            return info;
        }

        /**
         * Returns a new result with the same param and error but another info. The original object
         * is left unchanged.
         */
        public CrwsSearchConnectionsResult cloneWtSearchInfo(CrwsSearchConnectionInfo searchInfo)
        {
            return new CrwsSearchConnectionsResult(getParam(), getError(), searchInfo);
        }
    }

    /**
     * Holds optional search restrictions and turns them into the connParms JSON. Sentinel values
     * (maxChange -1, negative minTimes, empty lists, clear flag bits, empty ownerMask) mean "not
     * set" and are left out of the JSON.
     */
    public static class ConnectionParmsInfo extends ApiBase.ApiParcelable
    {
        /**
         * -1 means no transfer limit is sent; any other value, including 0, goes out as maxChange.
         */
        private final int maxChange;
        /**
         * Only non-negative entries are serialized to JSON, so [-1, 5, 0] becomes minTime [5, 0];
         * the saved stream keeps the full list.
         */
        private final ImmutableList<Integer> minTimes;
        private final ImmutableList<Integer> trTypeIds;
        /**
         * Bit flags read by both JSON builders: 1 and 2 add the lowDeckConn and lowDeckConnTr
         * keys, and 8, 4 and 0x20 add entries to fcSearchId. CrwsSearchConnectionsParam also
         * checks bit 0x10 to pick its remMask.
         */
        private final int customFlags;
        /**
         * Must be non-null, because both JSON builders call isEmpty on it; an empty string leaves
         * the key out.
         */
        private final String ownerMask;

        /**
         * Five-argument form: arc-length limiting is off and both limits are 0, so neither JSON
         * builder writes arc lengths for objects built this way.
         */
        public ConnectionParmsInfo(int maxChange, ImmutableList<Integer> minTimes, ImmutableList<Integer> trTypeIds, int customFlags, String ownerMask)
        {
            this.maxChange = maxChange;
            this.minTimes = minTimes;
            this.trTypeIds = trTypeIds;
            this.customFlags = customFlags;
            this.ownerMask = ownerMask;
            this.limitArcLength = false;
            this.maxArcLengthFrom = 0;
            this.maxArcLengthTo = 0;
        }

        /**
         * Same keys as createJSON except that arc-length limits are never written, even when
         * limitArcLength is true. CrwsSearchConnectionsParam uses this form for its connParms
         * body.
         */
        public JSONObject createJSON2() throws JSONException
        {
            JSONObject jsonObject = new JSONObject();

            if(!ownerMask.isEmpty())
                jsonObject.put("ownerMask", ownerMask);

            if(maxChange != -1)
                jsonObject.put("maxChange", maxChange);

            // negative values are left out
            JSONArray minTimeArray = new JSONArray();
            // Iterates the boxed list and unboxes each element, so a null entry in minTimes would
            // throw NullPointerException here.
            for(Integer minTime : minTimes)
                if(minTime.intValue() >= 0)
                    minTimeArray.put(minTime);
            if(minTimeArray.length() > 0)
                jsonObject.put("minTime", minTimeArray);

            JSONArray trTypeIdArray = new JSONArray();
            // The trTypeId key appears only for a non-empty list; with entries [1, 4] the JSON
            // gets trTypeId [1, 4] in list order.
            if(trTypeIds.size() > 0)
            {
                for(Integer trTypeId : trTypeIds)
                    trTypeIdArray.put(trTypeId);
                jsonObject.put("trTypeId", trTypeIdArray);
            }

            // customFlags 3 sets both lowDeckConn and lowDeckConnTr to 1; the value written is
            // always 1, never the bit itself.
            if((customFlags & 1) != 0)
                jsonObject.put("lowDeckConn", 1);
            if((customFlags & 2) != 0)
                jsonObject.put("lowDeckConnTr", 1);

            // fcSearchId values are added in the order 2, 3, 7 whatever the bit order. customFlags
            // 0x2D (bits 0x20, 0x8, 0x4 and 0x1) gives lowDeckConn 1 and fcSearchId [2, 3, 7], and
            // customFlags 0x10 adds no key here.
            JSONArray fcSearchIdArray = new JSONArray();
            if((customFlags & 8) != 0)
                fcSearchIdArray.put(2);
            if((customFlags & 4) != 0)
                fcSearchIdArray.put(3);
            if((customFlags & 0x20) != 0)
                fcSearchIdArray.put(7);
            if(fcSearchIdArray.length() > 0)
                jsonObject.put("fcSearchId", fcSearchIdArray);

            return jsonObject;
        }

        /**
         * Reads in save's order. The three arc-length fields are final, so every branch must
         * assign all of them; the version check below supplies the defaults for older data.
         */
        public ConnectionParmsInfo(ApiDataIO.ApiDataInput input)
        {
            this.maxChange = input.readInt();
            this.minTimes = input.readIntegers();
            this.trTypeIds = input.readIntegers();
            this.customFlags = input.readInt();
            this.ownerMask = input.readString();
            // Arc-length limits came with version 2; older data gets both limits at 20, limiting on.
            if(input.getClassVersion(ConnectionParmsInfo.class.getName()) <= 1)
            {
                this.limitArcLength = true;
                this.maxArcLengthFrom = 20;
                this.maxArcLengthTo = 20;
            }
            else
            {
                this.limitArcLength = input.readBoolean();
                this.maxArcLengthFrom = input.readLong();
                this.maxArcLengthTo = input.readLong();
            }
        }

        /**
         * Writes all eight fields in the order the reading constructor reads them for version 2
         * and above.
         */
        @Override
        public void save(ApiDataIO.ApiDataOutput output, int flags)
        {
            output.write(this.maxChange);
            output.writeIntegers(this.minTimes);
            output.writeIntegers(this.trTypeIds);
            output.write(this.customFlags);
            output.write(this.ownerMask);
            output.write(this.limitArcLength);
            output.write(this.maxArcLengthFrom);
            output.write(this.maxArcLengthTo);
        }

        /**
         * Restores instances through the reading constructor, so old streams get the version-1
         * arc-length defaults.
         */
        public static final ApiBase.ApiCreator<ConnectionParmsInfo> CREATOR = new ApiBase.ApiCreator<ConnectionParmsInfo>()
        {
            @Override
            public ConnectionParmsInfo create(ApiDataIO.ApiDataInput input)
            {
                return new ConnectionParmsInfo(input);
            }

            @Override
            public ConnectionParmsInfo[] newArray(int size)
            {
                return new ConnectionParmsInfo[size];
            }
        };

        /**
         * When true, createJSON writes maxArcLengthFrom and maxArcLengthTo; createJSON2 ignores
         * all three arc fields.
         */
        public final boolean limitArcLength;

        /**
         * Written as its absolute value by createJSON, so -15 and 15 both go out as 15.
         */
        public final long maxArcLengthFrom;

        public final long maxArcLengthTo;

        /**
         * Full form used when arc-length limits are wanted; connectionFlags is stored as
         * customFlags.
         */
        public ConnectionParmsInfo(int maxChange, ImmutableList<Integer> minTimes, ImmutableList<Integer> trTypeIds, int connectionFlags, String ownerMask, boolean limitArcLength, long maxArcLengthFrom, long maxArcLengthTo) {
            this.maxChange = maxChange;
            this.minTimes = minTimes;
            this.trTypeIds = trTypeIds;
            this.customFlags = connectionFlags;
            this.ownerMask = ownerMask;
            this.limitArcLength = limitArcLength;
            this.maxArcLengthFrom = maxArcLengthFrom;
            this.maxArcLengthTo = maxArcLengthTo;
        }

        /**
         * Builds connParms with the optional arc-length limits. Apart from those two keys its
         * output matches createJSON2 key for key.
         */
        public final JSONObject createJSON() throws JSONException {
            JSONObject jo = new JSONObject();
            if (!ownerMask.isEmpty()) jo.put("ownerMask", ownerMask);
            if (maxChange != -1) jo.put("maxChange", maxChange);
            // Both limits are written together whenever limitArcLength is true, even when a value
            // is 0; Math.abs turns maxArcLengthFrom -15 into 15.
            if (limitArcLength){
                jo.put("maxArcLengthFrom", Math.abs(maxArcLengthFrom));
                jo.put("maxArcLengthTo",Math.abs(maxArcLengthTo));
            }
            JSONArray ja = new JSONArray();
            // Unboxes each Integer; negative values are dropped, so [-1, 3] gives minTime [3], and
            // a list with only negatives omits the key.
            for (int minTime : minTimes) {
                if (minTime >= 0) ja.put(minTime);
            }
            if (ja.length() > 0) jo.put("minTime", ja);
            ja = new JSONArray();
            if (trTypeIds.size() > 0) {
                for (int trTypeId: trTypeIds) {
                    ja.put(trTypeId);
                }
                jo.put("trTypeId", ja);
            }
            // flag bits 1 and 2 request low-deck connections/transfers, bits 8, 4 and 0x20 map to search ids 2, 3 and 7
            if ((customFlags & 1) != 0) jo.put("lowDeckConn", 1);
            if ((customFlags & 2) != 0) jo.put("lowDeckConnTr", 1);
            ja = new JSONArray();
            if ((customFlags & 8) != 0)  ja.put(2);
            if ((customFlags & 4) != 0)  ja.put(3);
            if ((customFlags & 0x20) != 0)  ja.put(7);
            if (ja.length() > 0) jo.put("fcSearchId", ja);
            return jo;
        }
    }

    /**
     * Top-level search answer: the combination id, a result code, the server handle for this
     * search, the resolved place candidates for from, to and via, and the first connection list.
     */
    public static class CrwsSearchConnectionInfo extends ApiBase.ApiParcelable
    {
        private final String combId;
        private final int result;
        /**
         * Server-side handle of the search; page, detail and desc requests pass it back as a path
         * segment.
         */
        private final int handle;
        private final ImmutableList<CrwsPlaces.CrwsObjectsInfo> fromObjects;
        private final ImmutableList<CrwsPlaces.CrwsObjectsInfo> toObjects;
        private final ImmutableList<CrwsPlaces.CrwsObjectsInfo> viaObjects;
        private final CrwsConnectionListInfo connInfo;

        public CrwsSearchConnectionInfo(String combId, int result, int handle, ImmutableList<CrwsPlaces.CrwsObjectsInfo> fromObjects, ImmutableList<CrwsPlaces.CrwsObjectsInfo> toObjects, ImmutableList<CrwsPlaces.CrwsObjectsInfo> viaObjects, CrwsConnectionListInfo connInfo)
        {
            this.combId = combId;
            this.result = result;
            this.handle = handle;
            this.fromObjects = fromObjects;
            this.toObjects = toObjects;
            this.viaObjects = viaObjects;
            this.connInfo = connInfo;
        }

        /**
         * Each place array is parsed element by element with getJSONObject, so a non-object
         * element throws JSONException and aborts the whole parse.
         */
        public CrwsSearchConnectionInfo(JSONObject jsonObject) throws JSONException
        {
            this.combId = JsonUtils.optString(jsonObject, "combId");
            this.result = jsonObject.optInt("result");
            this.handle = jsonObject.optInt("handle");

            ImmutableList.Builder<CrwsPlaces.CrwsObjectsInfo> fromObjectsBuilder = new ImmutableList.Builder<>();
            JSONArray fromObjectsArray = JsonUtils.optJSONArray(jsonObject, "fromObjects");
            for(int i = 0; i < fromObjectsArray.length(); i++)
                fromObjectsBuilder.add(new CrwsPlaces.CrwsObjectsInfo(fromObjectsArray.getJSONObject(i)));
            this.fromObjects = fromObjectsBuilder.build();

            ImmutableList.Builder<CrwsPlaces.CrwsObjectsInfo> toObjectsBuilder = new ImmutableList.Builder<>();
            JSONArray toObjectsArray = JsonUtils.optJSONArray(jsonObject, "toObjects");
            for(int i = 0; i < toObjectsArray.length(); i++)
                toObjectsBuilder.add(new CrwsPlaces.CrwsObjectsInfo(toObjectsArray.getJSONObject(i)));

            this.toObjects = toObjectsBuilder.build();

            ImmutableList.Builder<CrwsPlaces.CrwsObjectsInfo> viaObjectsBuilder = new ImmutableList.Builder<>();
            JSONArray viaObjectsArray = JsonUtils.optJSONArray(jsonObject, "viaObjects");
            for(int i = 0; i < viaObjectsArray.length(); i++)
                viaObjectsBuilder.add(new CrwsPlaces.CrwsObjectsInfo(viaObjectsArray.getJSONObject(i)));
            this.viaObjects = viaObjectsBuilder.build();

            // connInfo is always constructed, so even a reply without connInfo yields a list
            // object rather than null, as long as the list constructor accepts what optJSONObject
            // returns.
            this.connInfo = new CrwsConnectionListInfo(JsonUtils.optJSONObject(jsonObject, "connInfo"));
        }

        /**
         * Keeps every field of info but replaces the connection list; the place lists are shared
         * with info, not copied.
         */
        public CrwsSearchConnectionInfo(CrwsSearchConnectionInfo info, CrwsConnectionListInfo connInfo)
        {
            this.combId = info.combId;
            this.result = info.getResult();
            this.handle = info.getHandle();
            this.fromObjects = info.getFromObjects();
            this.toObjects = info.getToObjects();
            this.viaObjects = info.getViaObjects();
            this.connInfo = connInfo;
        }

        public CrwsSearchConnectionInfo(ApiDataIO.ApiDataInput input)
        {
            this.combId = input.readString();
            this.result = input.readInt();
            this.handle = input.readInt();
            this.fromObjects = input.readImmutableList(CrwsPlaces.CrwsObjectsInfo.CREATOR);
            this.toObjects = input.readImmutableList(CrwsPlaces.CrwsObjectsInfo.CREATOR);
            this.viaObjects = input.readImmutableList(CrwsPlaces.CrwsObjectsInfo.CREATOR);
            this.connInfo = input.readObject(CrwsConnectionListInfo.CREATOR);
        }

        @Override
        public void save(ApiDataIO.ApiDataOutput output, int flags)
        {
            output.write(this.combId);
            output.write(this.result);
            output.write(this.handle);
            output.write(this.fromObjects, flags);
            output.write(this.toObjects, flags);
            output.write(this.viaObjects, flags);
            output.write(this.connInfo, flags);
        }

        public static final ApiBase.ApiCreator<CrwsSearchConnectionInfo> CREATOR = new ApiBase.ApiCreator<CrwsSearchConnectionInfo>()
        {
            @Override
            public CrwsSearchConnectionInfo create(ApiDataIO.ApiDataInput input)
            {
                return new CrwsSearchConnectionInfo(input);
            }

            @Override
            public CrwsSearchConnectionInfo[] newArray(int size)
            {
                return new CrwsSearchConnectionInfo[size];
            }
        };

        public int getResult()
        {
            return result;
        }

        public int getHandle()
        {
            return handle;
        }

        public ImmutableList<CrwsPlaces.CrwsObjectsInfo> getFromObjects()
        {
            return fromObjects;
        }

        public ImmutableList<CrwsPlaces.CrwsObjectsInfo> getToObjects()
        {
            return toObjects;
        }

        public ImmutableList<CrwsPlaces.CrwsObjectsInfo> getViaObjects()
        {
            return viaObjects;
        }

        public CrwsConnectionListInfo getConnInfo()
        {
            return connInfo;
        }

        /**
         * Same effect as the two-argument constructor above, taking the fields directly instead of
         * through getters.
         */
        public CrwsSearchConnectionInfo cloneWtListInfo(CrwsConnectionListInfo newConnInfo)
        {
            return new CrwsSearchConnectionInfo(combId, result, handle, fromObjects, toObjects, viaObjects, newConnInfo);
        }
    }

    /**
     * A page of connections with flags telling whether earlier (allowPrev) and later (allowNext)
     * pages can be requested, a destination city string and the legend of fixed codes used in the
     * list.
     */
    public static class CrwsConnectionListInfo extends ApiBase.ApiParcelable
    {
        private final boolean allowPrev;
        private final boolean allowNext;
        private final String destCity;
        private final ImmutableList<CrwsConnectionInfo> connections;
        private final ImmutableList<CrwsTrains.CrwsFixedCodeInfo> legend;

        /**
         * Joins another page onto this one. With toBeginning, the other page's connections go
         * first and its allowPrev replaces this one's; otherwise they go last and its allowNext is
         * taken. Example: this [C, D] with allowPrev true, plus other [A, B] with allowPrev false
         * toward the beginning, gives [A, B, C, D] with allowPrev false and this list's allowNext.
         * No duplicates are removed, and destCity and legend stay from this list.
         */
        public CrwsConnectionListInfo getConnectionListInfoWithNewConnections(CrwsConnectionListInfo connInfo, boolean toBeginning)
        {
            boolean _allowPrev = allowPrev;
            boolean _allowNext = allowNext;
            ImmutableList<CrwsConnectionInfo> allConnections;

            if (toBeginning){
                _allowPrev = connInfo.allowPrev;
                List<CrwsConnectionInfo> both = new ArrayList<>();
                both.addAll(connInfo.connections);
                both.addAll(connections);
                allConnections = ImmutableList.copyOf(both);
            }
            else{
                _allowNext = connInfo.allowNext;
                List<CrwsConnectionInfo> both = new ArrayList<>();
                both.addAll(connections);
                both.addAll(connInfo.connections);
                allConnections = ImmutableList.copyOf(both);
            }

            return new CrwsConnectionListInfo(_allowPrev,_allowNext,
                    destCity, allConnections, legend);
        }


        public CrwsConnectionListInfo(boolean allowPrev, boolean allowNext, String destCity, ImmutableList<CrwsConnectionInfo> connections, ImmutableList<CrwsTrains.CrwsFixedCodeInfo> legend)
        {
            this.allowPrev = allowPrev;
            this.allowNext = allowNext;
            this.destCity = destCity;
            this.connections = connections;
            this.legend = legend;
        }

        /**
         * Each connection is parsed with fillLegends true, so every connection builds its own
         * sorted legend list besides the page-level legend.
         */
        public CrwsConnectionListInfo(JSONObject jsonObject) throws JSONException
        {
            this.allowPrev = jsonObject.optBoolean("allowPrev");
            this.allowNext = jsonObject.optBoolean("allowNext");
            this.destCity = JsonUtils.optString(jsonObject, "destCity");
            ImmutableList.Builder<CrwsConnectionInfo> connectionsBuilder = new ImmutableList.Builder<>();
            JSONArray connectionsArray = JsonUtils.optJSONArray(jsonObject, "connections");
            for(int i = 0; i < connectionsArray.length(); i++)
                connectionsBuilder.add(new CrwsConnectionInfo(connectionsArray.getJSONObject(i), true));

            this.connections = connectionsBuilder.build();

            ImmutableList.Builder<CrwsTrains.CrwsFixedCodeInfo> legendBuilder = new ImmutableList.Builder<>();
            JSONArray legendArray = JsonUtils.optJSONArray(jsonObject, "legend");
            for(int i = 0; i < legendArray.length(); i++)
                legendBuilder.add(new CrwsTrains.CrwsFixedCodeInfo(legendArray.getJSONObject(i)));

            this.legend = legendBuilder.build();
        }

        /**
         * Reads in save's order; this class has no version checks, so its layout cannot change
         * without breaking stored data.
         */
        public CrwsConnectionListInfo(ApiDataIO.ApiDataInput input)
        {
            this.allowPrev = input.readBoolean();
            this.allowNext = input.readBoolean();
            this.destCity = input.readString();
            this.connections = input.readImmutableList(CrwsConnectionInfo.CREATOR);
            this.legend = input.readImmutableList(CrwsTrains.CrwsFixedCodeInfo.CREATOR);
        }

        @Override
        public void save(ApiDataIO.ApiDataOutput output, int flags)
        {
            output.write(this.allowPrev);
            output.write(this.allowNext);
            output.write(this.destCity);
            output.write(this.connections, flags);
            output.write(this.legend, flags);
        }

        public static final ApiBase.ApiCreator<CrwsConnectionListInfo> CREATOR = new ApiBase.ApiCreator<CrwsConnectionListInfo>()
        {
            @Override
            public CrwsConnectionListInfo create(ApiDataIO.ApiDataInput input)
            {
                return new CrwsConnectionListInfo(input);
            }

            @Override
            public CrwsConnectionListInfo[] newArray(int size)
            {
                return new CrwsConnectionListInfo[size];
            }
        };

        public boolean getAllowPrev()
        {
            return allowPrev;
        }

        public boolean getAllowNext()
        {
            return allowNext;
        }

        public String getDestCity()
        {
            return destCity;
        }

        public ImmutableList<CrwsConnectionInfo> getConnections()
        {
            return connections;
        }

        // only connections departing after the arrival of the given connection
        public ImmutableList<CrwsConnectionInfo> getConnectionsForBackTicket(CrwsConnectionInfo originConnInfo)
        {
            // Walks the connections in order and keeps one when its getDepDateTime() passes c(...)
            // against originConnInfo's getArrDateTime(). Both calls read the selected alternatives
            // and need non-empty train lists.
            List<CrwsConnectionInfo> validConnections = new ArrayList<>();
            for (CrwsConnectionInfo conn: connections)
                if (conn.getDepDateTime().c(originConnInfo.getArrDateTime()))
                    validConnections.add(conn);

            return ImmutableList.copyOf(validConnections);
        }

        public ImmutableList<CrwsTrains.CrwsFixedCodeInfo> getLegend()
        {
            return legend;
        }

        /**
         * Adds the page legend's entries first, then each connection's train legends; dest is
         * usually a set, so repeats collapse there.
         */
        public void addLegends(Set<CrwsTrains.CrwsLegend> dest)
        {
            for(CrwsTrains.CrwsFixedCodeInfo fixedCode : legend)
                fixedCode.addLegends(dest);

            for(CrwsConnectionInfo conn : connections)
                conn.addLegends(dest);
        }

        /**
         * Copies the list with new paging flags while sharing connections and legend.
         */
        public CrwsConnectionListInfo clone(boolean allowPrev, boolean allowNext)
        {
            return new CrwsConnectionListInfo(allowPrev, allowNext, destCity, connections, legend);
        }

        public CrwsConnectionListInfo cloneWtConnections(ImmutableList<CrwsConnectionInfo> connections)
        {
            return new CrwsConnectionListInfo(allowPrev, allowNext, destCity, connections, legend);
        }

        private static final String LOG_TAG = CrwsConnections.CrwsConnectionListInfo.class.getSimpleName();
    }

    /**
     * One connection: its trains (legs), prices, remarks with the restrictions derived from them,
     * legends, a ticket-purchase classification, an optional e-shop price offer, and the walking
     * distances and movement coordinates at both ends.
     */
    public static class CrwsConnectionInfo extends ApiBase.ApiParcelable
    {
        public static final int LEGACY_VERSION_1 = 1;
        /**
         * buyTicketType values. NONE means no leg is sold internally, FULL means every leg is, and
         * PART means some but not all are.
         */
        public static final int BUY_TICKET_NONE = 0;
        public static final int BUY_TICKET_FULL_JOURNEY = 1;
        public static final int BUY_TICKET_PART_JOURNEY = 2;

        private final String combId;
        private final int id;
        private final String distance;
        private final String timeLength;
        private final String price;
        /**
         * One CrwsPriceInfo per entry of the reply's prices array; the single price string above
         * is kept separately.
         */
        private final ImmutableList<CrwsPriceInfo> prices;
        private final CrwsTrains.CrwsRemarksInfo remarks;
        private final ImmutableList<CrwsConnectionTrainInfo> trains;
        /**
         * Derived from remarks when parsed from JSON, and written through writeWithNames in
         * parcels.
         */
        private final ImmutableList<CrwsRestrictions.CrwsRestriction> restrictions;
        private final ImmutableList<CrwsTrains.CrwsLegend> legends;
        private final int buyTicketType;
        /**
         * Null for legacy parcel data (version 1). The flag helpers and showTicketPartRouteDialog
         * call getPriceOffer() without a null check.
         */
        private final EswsBasket.EswsBasketOffersInfo priceOffer;

        /**
         * Leaves link distances at 0 and all four movement coordinate lists empty; the 18-argument
         * constructor sets them.
         */
        public CrwsConnectionInfo(String combId, int id, String distance, String timeLength, String price, ImmutableList<CrwsPriceInfo> prices, CrwsTrains.CrwsRemarksInfo remarks, ImmutableList<CrwsConnectionTrainInfo> trains, ImmutableList<CrwsRestrictions.CrwsRestriction> restrictions, ImmutableList<CrwsTrains.CrwsLegend> legends, int buyTicketType, EswsBasket.EswsBasketOffersInfo priceOffer)
        {
            this.combId = combId;
            this.id = id;
            this.distance = distance;
            this.timeLength = timeLength;
            this.price = price;
            this.prices = prices;
            this.remarks = remarks;
            this.trains = trains;
            this.restrictions = restrictions;
            this.legends = legends;
            this.buyTicketType = buyTicketType;
            this.priceOffer = priceOffer;
            this.linkDistStart = 0;
            this.linkDistEnd = 0;
            this.moveCoorXStart = ImmutableList.of();
            this.moveCoorYStart = ImmutableList.of();
            this.moveCoorXEnd = ImmutableList.of();
            this.moveCoorYEnd = ImmutableList.of();
        }

        /**
         * Merges two versions of the same connection: the timetable data (ids, trains, prices,
         * remarks, restrictions, legends, buyTicketType) comes from connInfo2, while the price
         * offer, link distances and movement coordinates are kept from connInfo1.
         */
        public CrwsConnectionInfo(CrwsConnectionInfo connInfo1, CrwsConnectionInfo connInfo2)
        {
            this.combId = connInfo2.combId;
            this.id = connInfo2.id;
            this.distance = connInfo2.distance;
            this.timeLength = connInfo2.timeLength;
            this.price = connInfo2.price;
            this.prices = connInfo2.prices;
            this.remarks = connInfo2.remarks;
            this.trains = connInfo2.trains;
            this.restrictions = connInfo2.restrictions;
            this.legends = connInfo2.legends;
            this.buyTicketType = connInfo2.buyTicketType;
            this.priceOffer = connInfo1.priceOffer;
            this.linkDistStart = connInfo1.linkDistStart;
            this.linkDistEnd = connInfo1.linkDistEnd;
            this.moveCoorXStart = connInfo1.moveCoorXStart;
            this.moveCoorYStart = connInfo1.moveCoorYStart;
            this.moveCoorXEnd = connInfo1.moveCoorXEnd;
            this.moveCoorYEnd = connInfo1.moveCoorYEnd;
        }

        /**
         * Copies connInfo and replaces only its price offer; lists and train objects are shared
         * with connInfo.
         */
        public CrwsConnectionInfo(CrwsConnectionInfo connInfo, EswsBasket.EswsBasketOffersInfo otherPriceOffer)
        {
            this.combId = connInfo.combId;
            this.id = connInfo.id;
            this.distance = connInfo.distance;
            this.timeLength = connInfo.timeLength;
            this.price = connInfo.price;
            this.prices = connInfo.prices;
            this.remarks = connInfo.remarks;
            this.trains = connInfo.trains;
            this.restrictions = connInfo.restrictions;
            this.legends = connInfo.legends;
            this.buyTicketType = connInfo.buyTicketType;
            this.priceOffer = otherPriceOffer;
            this.linkDistStart = connInfo.linkDistStart;
            this.linkDistEnd = connInfo.linkDistEnd;
            this.moveCoorXStart = connInfo.moveCoorXStart;
            this.moveCoorYStart = connInfo.moveCoorYStart;
            this.moveCoorXEnd = connInfo.moveCoorXEnd;
            this.moveCoorYEnd = connInfo.moveCoorYEnd;
        }

        /**
         * Parses one connection. fillLegends decides whether legends are collected from the trains
         * here or left empty.
         */
        public CrwsConnectionInfo(JSONObject jsonObject, boolean fillLegends) throws JSONException
        {
            combId = JsonUtils.optString(jsonObject, "combId");
            id = jsonObject.optInt("id");
            distance = JsonUtils.optString(jsonObject, "distance");
            timeLength = JsonUtils.optString(jsonObject, "timeLength");
            price = JsonUtils.optString(jsonObject, "price");

            ImmutableList.Builder<CrwsPriceInfo> pricesBuilder = new ImmutableList.Builder<>();
            JSONArray pricesArray = JsonUtils.optJSONArray(jsonObject, "prices");
            for(int i = 0; i < pricesArray.length(); i++)
                pricesBuilder.add(new CrwsPriceInfo(pricesArray.getJSONObject(i)));

            prices = pricesBuilder.build();

            remarks = new CrwsTrains.CrwsRemarksInfo(JsonUtils.optJSONObject(jsonObject, "remarks"));

            ImmutableList.Builder<CrwsConnectionTrainInfo> trainsBuilder = new ImmutableList.Builder<>();
            JSONArray trainsArray = JsonUtils.optJSONArray(jsonObject, "trains");
            for(int i = 0; i < trainsArray.length(); i++)
                trainsBuilder.add(new CrwsConnectionTrainInfo(trainsArray.getJSONObject(i), false));
            trains = trainsBuilder.build();

            // Counts legs whose selected train data isForInternalSale(). The classification
            // therefore follows each leg's selected alternative at parse time.
            int trainsForInternalSaleCount = 0;
            for(CrwsConnectionTrainInfo trainInfo : trains)
                if(trainInfo.getTrainData().isForInternalSale())
                    trainsForInternalSaleCount++;

            // Example: three legs with two internal sales gives PART (2), three of three gives
            // FULL (1), and an empty trains list gives 0 internal and so NONE.
            if(trainsForInternalSaleCount == 0)
                buyTicketType = BUY_TICKET_NONE;
            else if(trainsForInternalSaleCount < trains.size())
                buyTicketType = BUY_TICKET_PART_JOURNEY;
            else
                buyTicketType = BUY_TICKET_FULL_JOURNEY;

            // Each remark may yield a restriction; createRestrictionIfCan returns null for those
            // that do not, and those are skipped.
            ImmutableList.Builder<CrwsRestrictions.CrwsRestriction> restrictionBuilder = ImmutableList.builder();
            for(CrwsTrains.CrwsRemarkInfo remark : remarks.getRemarks())
            {
                CrwsRestrictions.CrwsRestriction restriction = CrwsRestrictions.CrwsRestriction.createRestrictionIfCan(remark);
                if(restriction != null)
                    restrictionBuilder.add(restriction);
            }
            restrictions = restrictionBuilder.build();

            // The HashSet drops duplicate legends across legs before sortAndCreateList orders
            // them. This step must run after trains is assigned, since addLegends walks trains.
            if(fillLegends)
            {
                Set<CrwsTrains.CrwsLegend> legendsSet = new HashSet<>();
                addLegends(legendsSet);
                legends = CrwsTrains.CrwsLegend.sortAndCreateList(legendsSet);
            }
            else
                legends = ImmutableList.of();

            // A price offer object is always built here, even when the reply has no priceOffer
            // key.
            priceOffer =  new EswsBasket.EswsBasketOffersInfo(JsonUtils.optJSONObject(jsonObject, "priceOffer"));
            linkDistStart = jsonObject.optInt("linkDistStart");
            linkDistEnd = jsonObject.optInt("linkDistEnd");
            moveCoorXStart = readDoubles(jsonObject, "moveCoorXStart");
            moveCoorYStart = readDoubles(jsonObject, "moveCoorYStart");
            moveCoorXEnd = readDoubles(jsonObject, "moveCoorXEnd");
            moveCoorYEnd = readDoubles(jsonObject, "moveCoorYEnd");
        }

        /**
         * Reads an optional array of numbers; getDouble throws JSONException for an element that
         * is not numeric.
         */
        private static ImmutableList<Double> readDoubles(JSONObject jsonObject, String name) throws JSONException
        {
            ImmutableList.Builder<Double> builder = ImmutableList.builder();
            JSONArray array = JsonUtils.optJSONArray(jsonObject, name);
            for(int i = 0; i < array.length(); i++)
                builder.add(array.getDouble(i));
            return builder.build();
        }

        /**
         * Writes the fields the JSON constructor reads back. Restrictions, buyTicketType and
         * legends are not written, because the constructor derives them again from remarks and
         * trains.
         */
        public JSONObject createJSON() throws JSONException
        {
            JSONObject jsonObject = new JSONObject();

            jsonObject.put("combId", combId);
            jsonObject.put("id", id);
            jsonObject.put("distance", distance);
            jsonObject.put("timeLength", timeLength);
            jsonObject.put("price", price);
            JSONArray priceInfoArray = new JSONArray();
            for(CrwsPriceInfo price : prices)
                priceInfoArray.put(price.createJSON());
            jsonObject.put("prices", priceInfoArray);
            jsonObject.put("remarks", remarks.createJSON());
            JSONArray trainArray = new JSONArray();
            for(CrwsConnectionTrainInfo train : trains)
                trainArray.put(train.createJSON());
            jsonObject.put("trains", trainArray);

            // priceOffer must be non-null here; objects restored from version-1 parcels carry
            // null.
            jsonObject.put("priceOffer", priceOffer.createJSON());
            jsonObject.put("linkDistStart", linkDistStart);
            jsonObject.put("linkDistEnd", linkDistEnd);
            // The immutable coordinate lists are passed to JSONArray's collection constructor, so
            // each Double becomes a number element.
            jsonObject.put("moveCoorXStart", new JSONArray(moveCoorXStart));
            jsonObject.put("moveCoorYStart", new JSONArray(moveCoorYStart));
            jsonObject.put("moveCoorXEnd", new JSONArray(moveCoorXEnd));
            jsonObject.put("moveCoorYEnd", new JSONArray(moveCoorYEnd));

            return jsonObject;
        }

        /**
         * Reads in save's order, stopping early for older class versions. The same class version
         * is looked up three times, once per feature added after version 1.
         */
        public CrwsConnectionInfo(ApiDataIO.ApiDataInput input)
        {
            combId = input.readString();
            id = input.readInt();
            distance = input.readString();
            timeLength = input.readString();
            price = input.readString();
            prices = input.readImmutableList(CrwsPriceInfo.CREATOR);
            remarks = input.readObject(CrwsTrains.CrwsRemarksInfo.CREATOR);
            trains = input.readImmutableList(CrwsConnectionTrainInfo.CREATOR);
            restrictions = input.readImmutableListWithNames();
            legends = input.readImmutableList(CrwsTrains.CrwsLegend.CREATOR);
            buyTicketType = input.readInt();
            // Version 1 data has no price offer, so null is stored.
            if(input.getClassVersion(CrwsConnectionInfo.class.getName()) <= LEGACY_VERSION_1)
                priceOffer = null;
            else
                priceOffer = input.readOptObject(EswsBasket.EswsBasketOffersInfo.CREATOR);
            // Up to version 2 there are no link distances; both default to 0.
            if(input.getClassVersion(CrwsConnectionInfo.class.getName()) <= LEGACY_VERSION_2)
            {
                linkDistStart = 0;
                linkDistEnd = 0;
            }
            else
            {
                linkDistStart = input.readInt();
                linkDistEnd = input.readInt();
            }
            // Up to version 3 there are no movement coordinates; empty lists are used, so
            // getMoveCoorsStart and getMoveCoorsEnd return nothing.
            if(input.getClassVersion(CrwsConnectionInfo.class.getName()) <= LEGACY_VERSION_3)
            {
                moveCoorXStart = ImmutableList.of();
                moveCoorYStart = ImmutableList.of();
                moveCoorXEnd = ImmutableList.of();
                moveCoorYEnd = ImmutableList.of();
            }
            else
            {
                moveCoorXStart = input.readOptDoubles();
                moveCoorYStart = input.readOptDoubles();
                moveCoorXEnd = input.readOptDoubles();
                moveCoorYEnd = input.readOptDoubles();
            }
        }

        /**
         * Always writes the newest layout: the price offer, link distances and coordinates go
         * last, after the fields every version shares.
         */
        @Override
        public void save(ApiDataIO.ApiDataOutput output, int flags)
        {
            output.write(this.combId);
            output.write(this.id);
            output.write(this.distance);
            output.write(this.timeLength);
            output.write(this.price);
            output.write(this.prices, flags);
            output.write(this.remarks, flags);
            output.write(this.trains, flags);
            output.writeWithNames(this.restrictions, flags);
            output.write(this.legends, flags);
            output.write(this.buyTicketType);
            output.writeOpt(this.priceOffer, flags);
            output.write(this.linkDistStart);
            output.write(this.linkDistEnd);
            output.writeOptDoubles(this.moveCoorXStart);
            output.writeOptDoubles(this.moveCoorYStart);
            output.writeOptDoubles(this.moveCoorXEnd);
            output.writeOptDoubles(this.moveCoorYEnd);
        }

        public static final ApiBase.ApiCreator<CrwsConnectionInfo> CREATOR = new ApiBase.ApiCreator<CrwsConnectionInfo>()
        {
            @Override
            public CrwsConnectionInfo create(ApiDataIO.ApiDataInput input)
            {
                return new CrwsConnectionInfo(input);
            }

            @Override
            public CrwsConnectionInfo[] newArray(int size)
            {
                return new CrwsConnectionInfo[size];
            }
        };

        public String getCombId()
        {
            return combId;
        }

        public int getId()
        {
            return id;
        }

        public String getDistance()
        {
            return distance;
        }

        public String getTimeLength()
        {
            return timeLength;
        }

        public String getPrice()
        {
            return price;
        }

        public ImmutableList<CrwsPriceInfo> getPrices()
        {
            return prices;
        }

        public CrwsTrains.CrwsRemarksInfo getRemarks()
        {
            return remarks;
        }

        public ImmutableList<CrwsConnectionTrainInfo> getTrains()
        {
            return trains;
        }

        public ImmutableList<CrwsRestrictions.CrwsRestriction> getRestrictions()
        {
            return restrictions;
        }

        public ImmutableList<CrwsTrains.CrwsLegend> getLegends()
        {
            return legends;
        }

        public int getBuyTicketType()
        {
            return buyTicketType;
        }

        /**
         * Departure of the whole connection is the first leg's selected dateTime1; an empty trains
         * list makes this fail.
         */
        public DateTime getDepDateTime()
        {
            return trains.get(0).getDateTime1();
        }

        /**
         * Arrival is the last leg's selected dateTime2.
         */
        public DateTime getArrDateTime()
        {
            return trains.get(trains.size() - 1).getDateTime2();
        }

        public CrwsTrains.CrwsTrainRouteInfo getDepStop()
        {
            return trains.get(0).getDepStop();
        }

        public CrwsTrains.CrwsTrainRouteInfo getArrStop()
        {
            return trains.get(trains.size() - 1).getArrStop();
        }

        /**
         * Passes validForFromTo true, so each leg adds only legends for its own from/to part of
         * the route, as decided by CrwsTrainDataInfo.addLegends.
         */
        void addLegends(Set<CrwsTrains.CrwsLegend> dest)
        {
            for(CrwsConnectionTrainInfo train : trains)
                train.addLegends(dest, true);
        }

        /**
         * Returns the text of the first remark whose type is 16777216, or null when no remark has
         * that type.
         */
        public String getAuxDesc()
        {
            for(CrwsTrains.CrwsRemarkInfo remark : remarks.getRemarks())
            {
                if(remark.getType() == 16777216)
                    return remark.getText();
            }

            return null;
        }

        /**
         * A null other gives false. Two null descriptions count as equal, otherwise String.equals
         * decides. getAuxDesc() is evaluated twice for this object.
         */
        public boolean sameAuxDescAsOther(CrwsConnectionInfo otherConnInfo)
        {
            if(otherConnInfo == null)
                return false;

            else if(getAuxDesc() == null)
                return otherConnInfo.getAuxDesc() == null;
            else
                return getAuxDesc().equals(otherConnInfo.getAuxDesc());
        }

        public EswsBasket.EswsBasketOffersInfo getPriceOffer() {
            return priceOffer;
        }

        /**
         * Finds the leg in progress at the current moment, or null. The trains list must be
         * non-empty, since get(0) is called first.
         */
        public CrwsConnectionTrainInfo getCurrentTrain(boolean withDelay)
        {
            // now is captured once, so every comparison in this call uses the same instant.
            DateTime now = new DateTime(System.currentTimeMillis());
            ImmutableList<CrwsConnectionTrainInfo> listOfTrains = getTrains();
            // The first check tests now against the first leg's dateTime1; that leg's delay is
            // passed to d only when withDelay is set and the delay is positive, otherwise d gets
            // 0. On success the first leg is returned without entering the loop.
            if(now.a(listOfTrains.get(0).getDateTime1().d((listOfTrains.get(0).getDelay() > 0 && withDelay) ? listOfTrains.get(0).getDelay() : 0)))
                return listOfTrains.get(0);
            else
            {
                // Each pass builds a window. Its start is the first leg's own dateTime1 for index
                // 0 and otherwise the previous leg's dateTime2, each passed through d with that
                // leg's delay under the same rule. Its end is this leg's dateTime2 with this leg's
                // delay. The first leg whose window passes the combined a/c/d test is returned, so
                // time between two legs falls to the later leg.
                for(int i = 0; i < listOfTrains.size(); i++)
                {
                    CrwsConnectionTrainInfo connInfo = listOfTrains.get(i);

                    DateTime dateTime1;
                    if( i == 0)
                        dateTime1 = connInfo.getDateTime1().d((connInfo.getDelay() > 0 && withDelay) ? connInfo.getDelay() : 0);
                    else
                        dateTime1 = listOfTrains.get(i - 1).getDateTime2().d((listOfTrains.get(i - 1).getDelay() > 0 && withDelay) ? listOfTrains.get(i - 1).getDelay() : 0);
                    DateTime dateTime2 = connInfo.getDateTime2().d((connInfo.getDelay() > 0 && withDelay) ? connInfo.getDelay() : 0);
                    if((now.c(dateTime1) && now.a(dateTime2)) || now.d(dateTime1) || now.d(dateTime2))
                        return connInfo;
                }
            }

            // When no window matched, the last leg is returned if now passes c against its
            // delay-adjusted dateTime2; otherwise the method returns null, which callers must
            // handle.
            if(now.c(listOfTrains.get(listOfTrains.size() - 1).getDateTime2().d((listOfTrains.get(listOfTrains.size() - 1).getDelay() > 0 && withDelay) ? listOfTrains.get(listOfTrains.size() - 1).getDelay() : 0)))
                return listOfTrains.get(listOfTrains.size() - 1);

            return null;
        }

        /**
         * Builds notification entries as NotifTime(time, id), with ids made from the leg index and
         * a suffix. Example: two legs, noAlertTime false, afterTime 5. The first leg yields "0-1a"
         * and "0-1b", and if its c() values differ by 1,800,000 the quotient 30 exceeds 5 and
         * "0-2" is added. A second leg whose values differ by 180,000 gives 3 and adds nothing.
         */
        public List<NotifTime> getListOfNotifTimes(int beforeTime, int afterTime, boolean noAlertTime, boolean withDelay)
        {
            ImmutableList<CrwsConnectionTrainInfo> listOfTrains = getTrains();
            List<NotifTime> notifTimeList = new ArrayList<>();
            for(int i = 0; i < listOfTrains.size(); i++)
            {
                CrwsConnectionTrainInfo connInfo = listOfTrains.get(i);
                // Only the first leg gets two departure entries: "0-1a" never passes a delay to d,
                // while "0-1b" passes it under the positive-delay and withDelay rule. Both then go
                // through i(beforeTime).
                if(i == 0)
                {
                    // dateTime1 - beforeTime
                    notifTimeList.add(new NotifTime(connInfo.getDateTime1().i(beforeTime).c(), i + "-1a"));
                    // dateTime1 + delay - beforeTime
                    NotifTime notifTime;
                    notifTime = new NotifTime(connInfo.getDateTime1().d((connInfo.getDelay() > 0 && withDelay) ? connInfo.getDelay() : 0).i(beforeTime).c(), i + "-1b");
                    notifTimeList.add(notifTime);
                }
                else
                {
                    // Later legs get a departure entry "i-1" only when noAlertTime is true.
                    if(noAlertTime){
                    // dateTime1 + delay - beforeTime
                        NotifTime notifTime;
                        notifTime = new NotifTime(connInfo.getDateTime1().d((connInfo.getDelay() > 0 && withDelay) ? connInfo.getDelay() : 0).i(beforeTime).c(), i + "-1");
                        notifTimeList.add(notifTime);
                    }
                }

                // dateTime2 + delay - afterTime
                long diffInMillisec = connInfo.getDateTime2().c() - connInfo.getDateTime1().c();
                // The difference of the two c() values is divided by 1000 and then 60 in long
                // arithmetic, truncating: 1,799,999 gives 29.
                long diffInMin = diffInMillisec / 1000 / 60;
                // afterTime -1 disables arrival entries. Otherwise the arrival entry "i-2" is
                // added only when afterTime is strictly below the quotient, so a leg quotient of 5
                // with afterTime 5 adds nothing.
                if(afterTime != -1 && afterTime < diffInMin) {
                    NotifTime notifTime;
                    notifTime = new NotifTime(connInfo.getDateTime2().d((connInfo.getDelay() > 0 && withDelay) ? connInfo.getDelay() : 0).i(afterTime).c(), i + "-2");
                    notifTimeList.add(notifTime);
                }
            }

            // Ordering looks only at time. Collections.sort is stable, so entries with equal times
            // keep their insertion order, e.g. "0-1a" before "0-1b".
            Collections.sort(notifTimeList);

            return notifTimeList;
        }

        /**
         * Checks whether the trains not covered by the flagged ticket parts are other than city transport trains.
         */
        public boolean showTicketPartRouteDialog(boolean backConnection)
        {
            // Needs a non-null price offer. Returns false without looking at the trains when the
            // offer has no parts.
            boolean shownDialog = false;
            List<Integer> ticketTrainRouteList = new ArrayList<>();
            // The guard reads getParts() even when backConnection selects getPartsBack() for the
            // loop below.
            if(getPriceOffer().getParts() != null && !getPriceOffer().getParts().isEmpty() )
            {
                ImmutableList<EswsBasket.EswsBasketOffersPartsInfo> parts = backConnection ? getPriceOffer().getPartsBack() : getPriceOffer().getParts();
                for(EswsBasket.EswsBasketOffersPartsInfo part : parts)
                {
                    // Only parts with bit 1 of their flags contribute. Each of their trains is
                    // cast to EswsBasketOffersTrainsInfo, and its getConnectionTrain() value is
                    // taken as an index into this connection's trains.
                    if ( ( part.getFlags() & 1 ) != 0)
                    {
                        for ( Object train : part.getTrains())
                            ticketTrainRouteList.add( ((EswsBasket.EswsBasketOffersTrainsInfo) train).getConnectionTrain() );
                    }
                }

                // Counts the legs left uncovered, on the assumption that each index appears once
                // in the list; a repeated index would lower this count.
                int connInfoTrainsMinicityRapid = getTrains().size() - ticketTrainRouteList.size();

                int ticketTrainsMiniCityRapid = 0;
                // Counts uncovered legs whose selected train data reports isCity(); contains on
                // the Integer list matches by value because i is boxed.
                for(int i = 0; i < getTrains().size(); i++)
                {
                    if(!ticketTrainRouteList.contains(i)){
                        CrwsConnectionTrainInfo connTrain = getTrains().get(i);
                        if(connTrain.getTrainData().getInfo().isCity())
                            ticketTrainsMiniCityRapid++;
                    }
                }
                // The result is true when the two counts differ, meaning at least one uncovered
                // leg is not a city one. Example: four legs, a flagged part covering 0 and 1, leg
                // 2 city and leg 3 not, gives 4 - 2 = 2 against 1, so true.
                shownDialog = connInfoTrainsMinicityRapid != ticketTrainsMiniCityRapid;
            }

            return shownDialog;
        }

        /**
         * True as soon as any leg has a non-zero selectedTrainIndex, i.e. shows an earlier or
         * later alternative instead of its own train.
         */
        public boolean isSomeAlternativeTrainShown()
        {
            for(CrwsConnectionTrainInfo train : getTrains())
                if(train.getSelectedTrainIndex() != 0)
                    return true;

            return false;
        }

        /**
         * Mutates the leg objects in place, so every connection sharing these leg instances (for
         * example through the copying constructors) sees the change.
         */
        public void clearAllAlternatives()
        {
            for(CrwsConnectionTrainInfo train : getTrains())
            {
                // Only legs that actually have alternatives are reset; a leg with a non-zero index
                // but two empty lists keeps its index.
                if(train.getPrevTrains().size() > 0 || train.getNextTrains().size() > 0)
                {
                    train.setPrevTrains(ImmutableList.<CrwsConnectionTrainInfo>of());
                    train.setNextTrains(ImmutableList.<CrwsConnectionTrainInfo>of());
                    train.setSelectedTrainIndex(0);
                }
            }
        }

        /**
         * Reads each leg's own trainData field, not the selected alternative's, so the answer can
         * differ from buyTicketType. An empty trains list returns true.
         */
        public boolean isCompletePurchaseAvailable()
        {
            for(CrwsConnectionTrainInfo trainInfo : getTrains())
                if(!trainInfo.trainData.isForInternalSale() )
                    return false;

            return true;
        }

        /**
         * Tests whether the first leg's departure passes a(...) against the current time, after
         * optional delay and tolerance adjustments; needs a non-empty trains list.
         */
        public boolean firstTrainHasLeft(boolean withDelay, boolean getGpsCacheTolerance)
        {
            CrwsConnectionTrainInfo trainInfo = getTrains().get(0);
            // The delay is passed to d when withDelay is set and hasDelay() is true, i.e. delay is
            // not -1. This differs from the positive-delay rule in getCurrentTrain, so a delay of
            // 0 or another negative value is also passed.
            DateTime depDateTime = trainInfo.getDateTime1().d((withDelay && trainInfo.hasDelay()) ? trainInfo.getDelay() : 0);
            DateTime nowDateTime;
            // With getGpsCacheTolerance the departure is passed through d(11) once more before the
            // comparison; both branches take the current time the same way.
            if (getGpsCacheTolerance)
            {
                depDateTime = depDateTime.d(11);
                nowDateTime = new DateTime();
            }
            else
                nowDateTime = new DateTime();

            return depDateTime.a(nowDateTime);
        }

        /**
         * Checks each leg after the first against the previous leg's selected dateTime2. Only
         * CAN_FOLLOW_STATE_NOT stops the walk, so a tight transfer (CAN_FOLLOW_STATE_TRANSFER)
         * still counts as followable. Empty and one-leg connections return true.
         */
        public boolean allTrainsCanFollow()
        {
            int i = 0;
            for(CrwsConnectionTrainInfo trainInfo : getTrains())
            {
                if (i > 0 && trainInfo.canFollow(getTrains().get(i - 1).getDateTime2()) == CrwsConnectionTrainInfo.CAN_FOLLOW_STATE_NOT)
                    return false;
                i++;
            }
            return true;
        }

        /**
         * Bit 0x400 of the price offer's flags; the offer must be non-null.
         */
        public boolean priceOfferSkipped()
        {
            return (getPriceOffer().getFlags() & 0x400) != 0;
        }

        /**
         * Copies everything except the trains, including the price offer, link distances and
         * coordinate lists. buyTicketType is not recomputed for the new trains.
         */
        public CrwsConnectionInfo cloneWtTrains(ImmutableList<CrwsConnectionTrainInfo> newTrains)
        {
            return new CrwsConnectionInfo(combId, id, distance, timeLength, price, prices, remarks, newTrains, restrictions, legends, buyTicketType, priceOffer,
                    linkDistStart, linkDistEnd, moveCoorXStart, moveCoorYStart, moveCoorXEnd, moveCoorYEnd);
        }

        /**
         * Data at or below this version lacks linkDistStart and linkDistEnd.
         */
        public static final int LEGACY_VERSION_2 = 2;

        /**
         * Data at or below this version lacks the four movement coordinate lists.
         */
        public static final int LEGACY_VERSION_3 = 3;

        /**
         * Defaults to 0 when absent from JSON or from older saved data.
         */
        private final int linkDistStart;

        private final int linkDistEnd;

        /*
         * Coordinates (x and y) of the start and end movement, combined into map positions
         */
        private ImmutableList<Double> moveCoorXStart;

        private ImmutableList<Double> moveCoorYStart;

        private ImmutableList<Double> moveCoorXEnd;

        private ImmutableList<Double> moveCoorYEnd;

        /**
         * Full form used by cloneWtTrains; every reference is stored as given.
         */
        public CrwsConnectionInfo(String combId, int id, String distance, String timeLength, String price,
        										  ImmutableList<CrwsConnections.CrwsPriceInfo> prices,
        										  CrwsTrains.CrwsRemarksInfo remarks,
        										  ImmutableList<CrwsConnections.CrwsConnectionTrainInfo> trains,
        										  ImmutableList<CrwsRestrictions.CrwsRestriction> restrictions,
                                                      ImmutableList<CrwsTrains.CrwsLegend> legends,
        										  int buyTicketType, EswsBasket.EswsBasketOffersInfo priceOffer,
                                                      int linkDistStart, int linkDistEnd,
                                                      ImmutableList<Double> moveCoorXStart, ImmutableList<Double> moveCoorYStart,
                                                      ImmutableList<Double> moveCoorXEnd, ImmutableList<Double> moveCoorYEnd) {
        	this.combId = combId;
        	this.id = id;
        	this.distance = distance;
        	this.timeLength = timeLength;
        	this.price = price;
        	this.prices = prices;
        	this.remarks = remarks;
        	this.trains = trains;
        	this.restrictions = restrictions;
        	this.legends = legends;
        	this.buyTicketType = buyTicketType;
        	this.priceOffer = priceOffer;
                this.linkDistStart = linkDistStart;
                this.linkDistEnd = linkDistEnd;
                this.moveCoorXStart = moveCoorXStart;
                this.moveCoorYStart = moveCoorYStart;
                this.moveCoorXEnd = moveCoorXEnd;
                this.moveCoorYEnd = moveCoorYEnd;
        }

        /**
         * Bit 0x800 of the price offer's flags; the offer must be non-null.
         */
        public boolean canShowAlternativeOffers() {
        	int flags = getPriceOffer().getFlags();
        	return ((flags & 0x800) != 0);
        }

        public int getLinkDistStart() {
        	return linkDistStart;
        }

        public int getLinkDistEnd() {
        	return linkDistEnd;
        }

        /**
         * Collects beeper events from the connection's remarks first, then from each leg's
         * selected train remarks, dropping repeats by equals. The result keeps first-occurrence
         * order in a new mutable list.
         */
        public List<CrwsTransportInfo> getBeeperEvents() {
        	List<CrwsTransportInfo> beeperEvents = new ArrayList<>();
        	for (CrwsTransportInfo e : remarks.getBeeperEvents()) {
        		if (!beeperEvents.contains(e)) {
        			beeperEvents.add(e);
        		}
        	}
        	for(CrwsConnections.CrwsConnectionTrainInfo cti : trains){
        		for (CrwsTransportInfo e : cti.getTrainData().getRemarks().getBeeperEvents()) {
        			if (!beeperEvents.contains(e)) {
        				beeperEvents.add(e);
        			}
        		}
        	}
        	return beeperEvents;
        }

        /**
         * Bit 0x1000 of the price offer's flags; the offer must be non-null.
         */
        public boolean canRollbackPriceOffer() {
        	return ((getPriceOffer().getFlags() & 0x1000) != 0);
        }

        public ImmutableList<Double> getMoveCoorXStart() {
        	return moveCoorXStart;
        }

        public ImmutableList<Double> getMoveCoorYStart() {
        	return moveCoorYStart;
        }

        public ImmutableList<Double> getMoveCoorXEnd() {
            return moveCoorXEnd;
        }

        public ImmutableList<Double> getMoveCoorYEnd() {
            return moveCoorYEnd;
        }

        /**
         * Pairs moveCoorXStart[i] as latitude with moveCoorYStart[i] as longitude. Either list
         * empty, or a size mismatch, gives an empty result rather than a partial one. X [50.1,
         * 50.2] with Y [14.4, 14.5] gives two points.
         */
        public ImmutableList<LatLng> getMoveCoorsStart() {
          if (moveCoorXStart.isEmpty() || moveCoorYStart.isEmpty() || moveCoorXStart.size() != moveCoorYStart.size()) {
            return ImmutableList.of();
          } else {
            ImmutableList.Builder<LatLng> builder = new ImmutableList.Builder<>();
            for (int i = 0; i < moveCoorXStart.size(); i++) {
              builder.add(new LatLng(moveCoorXStart.get(i), moveCoorYStart.get(i)));
            }
            return builder.build();
          }
        }

        /**
         * Same pairing and same empty-on-mismatch rule as getMoveCoorsStart, for the end
         * coordinates.
         */
        public ImmutableList<LatLng> getMoveCoorsEnd() {
          if (moveCoorXEnd.isEmpty() || moveCoorYEnd.isEmpty() || moveCoorXEnd.size() != moveCoorYEnd.size()) {
            return ImmutableList.of();
          } else {
            ImmutableList.Builder<LatLng> builder = new ImmutableList.Builder<>();
            for (int i = 0; i < moveCoorXEnd.size(); i++) {
              builder.add(new LatLng(moveCoorXEnd.get(i), moveCoorYEnd.get(i)));
            }
            return builder.build();
          }
        }
    }

    /**
     * One leg of a connection: trainData ridden from route index from to route index to, with
     * times, delay information and optional earlier (prevTrains) and later (nextTrains)
     * alternatives. selectedTrainIndex picks which one the getters report. Most plain getters
     * delegate to getCurrentTrain() and the int-taking ones to getCurrentTrain(int) with its
     * offset of 7, while setters and several getters touch only this object's own fields.
     */
    public static class CrwsConnectionTrainInfo extends ApiBase.ApiParcelable implements CrwsTrains.ICrwsTripForMap
    {
        public static final int LEGACY_VERSION_1 = 1;
        public static final int LEGACY_VERSION_2 = 2;
        public static final int LEGACY_VERSION_3 = 3;
        /**
         * canFollow results: OK when the previous arrival leaves more than linkDist of slack,
         * TRANSFER when it leaves less, NOT when the previous arrival is later than this
         * departure.
         */
        public static final int CAN_FOLLOW_STATE_OK = 0;
        public static final int CAN_FOLLOW_STATE_NOT = 1;
        public static final int CAN_FOLLOW_STATE_TRANSFER = 2;

        private final CrwsTrains.CrwsTrainDataInfo trainData;
        /**
         * Indices into trainData's route list; the route date adjuster reads the stop at from, and
         * getArrStop clamps to.
         */
        private final int from;
        private final int to;
        private final DateTime dateTime1;
        private final DateTime dateTime2;
        private final int linkDist;
        private final String distance;
        private final String timeLength;
        /**
         * -1 marks no delay information (see hasDelay). setDelay changes this object's own value
         * even when an alternative is selected.
         */
        private int delay;
        private String delayText;
        private final boolean fromTable;
        private String delayQuery;
        private final boolean hasPreReservation;
        /**
         * Parse time when built from JSON and Long.MIN_VALUE for legacy parcel data; it can be
         * replaced through setTimestamp.
         */
        private long timestamp;
        private ImmutableList<CrwsConnectionTrainInfo> prevTrains;
        private ImmutableList<CrwsConnectionTrainInfo> nextTrains;
        /**
         * 0 selects this train, -k the k-th entry of prevTrains, and +k the k-th entry of
         * nextTrains.
         */
        private int selectedTrainIndex = 0;
        /**
         * Carried only through parcels and clones; it is neither read from nor written to JSON.
         */
        private boolean someTrainsCutInBackConnection;
        private String linkDesc;
        private ImmutableList<Double> linkCoorX, linkCoorY;

        /**
         * 19-argument form: delay histories, link hint and recommended coaches stay null, category
         * and subCategory are 0, and link coordinates are empty. The 27-argument constructor
         * carries them all.
         */
        public CrwsConnectionTrainInfo(CrwsTrains.CrwsTrainDataInfo trainData, int from, int to, DateTime dateTime1, DateTime dateTime2, int linkDist, String distance, String timeLength, int delay, String delayText, boolean fromTable, String delayQuery, boolean hasPreReservation, long timestamp, ImmutableList<CrwsConnectionTrainInfo> prevTrains, ImmutableList<CrwsConnectionTrainInfo> nextTrains, int selectedTrainIndex, boolean someTrainsCutInBackConnection, String linkDesc)
        {
            this.trainData = trainData;
            this.from = from;
            this.to = to;
            this.dateTime1 = dateTime1;
            this.dateTime2 = dateTime2;
            this.linkDist = linkDist;
            this.distance = distance;
            this.timeLength = timeLength;
            this.delay = delay;
            this.delayText = delayText;
            this.fromTable = fromTable;
            this.delayQuery = delayQuery;
            this.hasPreReservation = hasPreReservation;
            this.timestamp = timestamp;
            this.prevTrains = prevTrains;
            this.nextTrains = nextTrains;
            this.selectedTrainIndex = selectedTrainIndex;
            this.someTrainsCutInBackConnection = someTrainsCutInBackConnection;
            this.linkDesc = linkDesc;
            this.category = 0;
            this.subCategory = 0;
            this.linkCoorX = ImmutableList.of();
            this.linkCoorY = ImmutableList.of();
        }

        /**
         * Parses one leg. isDetail is passed to CrwsTrainDataInfo, and alternatives found in the
         * reply are parsed recursively with isDetail true.
         */
        public CrwsConnectionTrainInfo(JSONObject jsonObject, boolean isDetail) throws JSONException
        {
            from = jsonObject.optInt("from");
            to = jsonObject.optInt("to");
            // dateTime1 and dateTime2 use getString, so a reply missing either throws
            // JSONException, while the optInt and optBoolean fields fall back to 0 or false.
            dateTime1 = CrwsUtils.parseDateTime(jsonObject.getString("dateTime1"));
            dateTime2 = CrwsUtils.parseDateTime(jsonObject.getString("dateTime2"));
            linkDist = jsonObject.optInt("linkDist");
            distance = JsonUtils.optString(jsonObject, "distance");
            timeLength = JsonUtils.optString(jsonObject, "timeLength");
            delay = jsonObject.optInt("delay");
            delayText = JsonUtils.optString(jsonObject, "delayText");
            fromTable = jsonObject.optBoolean("fromTable");
            delayQuery = JsonUtils.optString(jsonObject, "delayQuery");
            hasPreReservation = jsonObject.optBoolean("hasPreReservation");
            // The JSON's own timestamp is ignored; each parse stamps the current time, including a
            // parse of createJSON output.
            timestamp = System.currentTimeMillis();
            // from and dateTime1 are assigned above because the adjuster reads them through
            // CrwsConnectionTrainInfo.this, in case it is called during this construction.
            trainData = new CrwsTrains.CrwsTrainDataInfo(JsonUtils.optJSONObject(jsonObject, "trainData"), new CrwsTrains.RouteDatesAdjuster()
            {
                // dates of the stops are shifted by their day cycle relative to the departure stop
                @Override
                public ImmutableList<CrwsTrains.CrwsTrainRouteInfo> adjustRoute(ImmutableList<CrwsTrains.CrwsTrainRouteInfo> routes)
                {
                    // fromDepCycle is the departure cycle of the stop at this leg's from index,
                    // and dateTime1Date comes from dateTime1 through O_(). Every stop's dates are
                    // rebuilt from these two, so the route must contain index from.
                    int fromDepCycle = routes.get(CrwsConnectionTrainInfo.this.from).getDepCycle();
                    b_2 dateTime1Date = CrwsConnectionTrainInfo.this.dateTime1.O_();

                    ImmutableList.Builder<CrwsTrains.CrwsTrainRouteInfo> fixedRoutes = ImmutableList.builder();
                    for(CrwsTrains.CrwsTrainRouteInfo routeInfo : routes)
                    {
                        b_2 arrDateTimeFixed;
                        b_2 depDateTimeFixed;
                        // Arrival rule. A stop arriving in fromDepCycle gets dateTime1Date, unless
                        // its arrival's k() is 0 and its cycles differ, in which case the
                        // departure cycle difference is passed to a. Other stops pass arrCycle -
                        // fromDepCycle to a. Example: fromDepCycle 0 and a stop with arrCycle 1
                        // gives a(1); arrCycle 0, depCycle 1 and k() 0 also gives a(1).
                        if(routeInfo.getArrCycle() == fromDepCycle)
                        {
                            if(routeInfo.getArrDateTimeValid().k() != 0 || routeInfo.getArrCycle() == routeInfo.getDepCycle())
                                arrDateTimeFixed = dateTime1Date;
                            else
                                arrDateTimeFixed = dateTime1Date.a(routeInfo.getDepCycle() - fromDepCycle);
                        }
                        else
                            arrDateTimeFixed = dateTime1Date.a(routeInfo.getArrCycle() - fromDepCycle);

                        // Departure rule: a stop departing in fromDepCycle gets dateTime1Date
                        // itself, and any other passes depCycle - fromDepCycle to a; depCycle 2
                        // with fromDepCycle 1 gives a(1).
                        if(routeInfo.getDepCycle() == fromDepCycle)
                            depDateTimeFixed = dateTime1Date;
                        else
                            depDateTimeFixed = dateTime1Date.a(routeInfo.getDepCycle() - fromDepCycle);

                        fixedRoutes.add(routeInfo.cloneWithDates(arrDateTimeFixed, depDateTimeFixed));
                    }

                    return fixedRoutes.build();
                }
            }, isDetail, -1, -1);

            // Alternatives are full legs of their own, parsed recursively with isDetail true;
            // their own prevTrains and nextTrains arrays are parsed too if present.
            ImmutableList.Builder<CrwsConnectionTrainInfo> prevTrainsBuilder = new ImmutableList.Builder<>();
            JSONArray prevTrainsArray = JsonUtils.optJSONArray(jsonObject, "prevTrains");
            for(int i = 0; i < prevTrainsArray.length(); i++)
                prevTrainsBuilder.add(new CrwsConnectionTrainInfo(prevTrainsArray.getJSONObject(i), true));
            this.prevTrains = prevTrainsBuilder.build();

            ImmutableList.Builder<CrwsConnectionTrainInfo> nextTrainsBuilder = new ImmutableList.Builder<>();
            JSONArray nextTrainsArray = JsonUtils.optJSONArray(jsonObject, "nextTrains");
            for(int i = 0; i < nextTrainsArray.length(); i++)
                nextTrainsBuilder.add(new CrwsConnectionTrainInfo(nextTrainsArray.getJSONObject(i), true));
            this.nextTrains = nextTrainsBuilder.build();

            // The selection index is taken from the reply as is; a value pointing past the parsed
            // lists makes getCurrentTrain() throw later.
            this.selectedTrainIndex = jsonObject.optInt("selectedTrainIndex");
            this.linkDesc = JsonUtils.optString(jsonObject, "linkDesc");
            JSONObject fromDelayHistoryJson = jsonObject.optJSONObject("fromDelayHistory");
            this.fromDelayHistory = fromDelayHistoryJson == null ? null : new CrwsDelayHistoryInfo(fromDelayHistoryJson);
            // The to-history lives under "toHistoryDelay", and createJSON writes the same key, so
            // a JSON round trip keeps it; renaming only one side would drop the history.
            JSONObject toDelayHistoryJson = jsonObject.optJSONObject("toHistoryDelay");
            this.toDelayHistory = toDelayHistoryJson == null ? null : new CrwsDelayHistoryInfo(toDelayHistoryJson);
            // Stored under trCategory and trSubCategory in JSON; both default to 0 when absent.
            this.category = jsonObject.optInt("trCategory");
            this.subCategory = jsonObject.optInt("trSubCategory");
            this.linkCoorX = readDoubles(jsonObject, "linkCoorX");
            this.linkCoorY = readDoubles(jsonObject, "linkCoorY");
            // linkHint and recommendedCoaches stay null when their keys are absent or are not
            // objects.
            JSONObject linkHintJson = jsonObject.optJSONObject("linkHint");
            this.linkHint = linkHintJson == null ? null : new CrwsLinkHintInfo(linkHintJson);
            JSONObject recommendedCoachesJson = jsonObject.optJSONObject("recommendedCoaches");
            this.recommendedCoaches = recommendedCoachesJson == null ? null : new CrwsRecommendedCoachInfo(recommendedCoachesJson);
        }

        private static ImmutableList<Double> readDoubles(JSONObject jsonObject, String name) throws JSONException
        {
            ImmutableList.Builder<Double> builder = ImmutableList.builder();
            JSONArray array = JsonUtils.optJSONArray(jsonObject, name);
            for(int i = 0; i < array.length(); i++)
                builder.add(array.getDouble(i));
            return builder.build();
        }

        /**
         * Writes this object's own fields, not the selected alternative's, together with both
         * alternative lists and the selection index, so parsing the output restores the same
         * selection.
         */
        public JSONObject createJSON() throws JSONException
        {
            JSONObject jsonObject = new JSONObject();

            jsonObject.put("trainData", trainData.createJSON());
            jsonObject.put("from", from);
            jsonObject.put("to", to);
            jsonObject.put("dateTime1", CrwsUtils.formatDateTime(dateTime1));
            jsonObject.put("dateTime2", CrwsUtils.formatDateTime(dateTime2));
            jsonObject.put("linkDist", linkDist);
            jsonObject.put("distance", distance);
            jsonObject.put("timeLength", timeLength );
            jsonObject.put("delay",delay);
            jsonObject.put("delayText",delayText);
            jsonObject.put("fromTable",fromTable);
            jsonObject.put("delayQuery",delayQuery);
            jsonObject.put("hasPreReservation", hasPreReservation);
            // timestamp is written, but the JSON constructor ignores it and stamps the parse time
            // instead.
            jsonObject.put("timestamp", timestamp);

            JSONArray prevTrainsArray = new JSONArray();
            for(CrwsConnectionTrainInfo prevTrain : prevTrains)
                prevTrainsArray.put(prevTrain.createJSON());
            jsonObject.put("prevTrains", prevTrainsArray);

            JSONArray nextTrainsArray = new JSONArray();
            for(CrwsConnectionTrainInfo nextTrain : nextTrains)
                nextTrainsArray.put(nextTrain.createJSON());
            jsonObject.put("nextTrains", nextTrainsArray);
            jsonObject.put("selectedTrainIndex", selectedTrainIndex);
            jsonObject.put("linkDesc", linkDesc);
            if(fromDelayHistory != null)
                jsonObject.put("fromDelayHistory", fromDelayHistory.createJSON());
            if(toDelayHistory != null)
                jsonObject.put("toHistoryDelay", toDelayHistory.createJSON());
            jsonObject.put("trCategory", category);
            jsonObject.put("trSubCategory", subCategory);
            jsonObject.put("linkCoorX", new JSONArray(linkCoorX));
            jsonObject.put("linkCoorY", new JSONArray(linkCoorY));
            if(linkHint != null)
                jsonObject.put("linkHint", linkHint.createJSON());
            if(recommendedCoaches != null)
                jsonObject.put("recommendedCoaches", recommendedCoaches.createJSON());

            return jsonObject;
        }

        /**
         * Reads in save's order. Each later feature is guarded by its own class-version check, and
         * the defaults for older data are filled in branch by branch.
         */
        public CrwsConnectionTrainInfo(ApiDataIO.ApiDataInput input)
        {
            this.trainData = input.readObject(CrwsTrains.CrwsTrainDataInfo.CREATOR);
            this.from = input.readInt();
            this.to = input.readInt();
            this.dateTime1 = input.readDateTime();
            this.dateTime2 = input.readDateTime();
            this.linkDist = input.readInt();
            this.distance = input.readString();
            this.timeLength = input.readString();
            this.delay = input.readInt();
            this.delayText = input.readString();
            this.fromTable = input.readBoolean();
            this.delayQuery = input.readString();
            this.hasPreReservation = input.readBoolean();
            // Version 1 data has no timestamp, alternatives or selection; the timestamp becomes
            // Long.MIN_VALUE and the alternatives empty lists.
            if(input.getClassVersion(CrwsConnectionTrainInfo.class.getName()) <= LEGACY_VERSION_1)
            {
                this.timestamp = Long.MIN_VALUE;
                this.prevTrains = ImmutableList.of();
                this.nextTrains = ImmutableList.of();
                this.selectedTrainIndex = 0;

            }
            else
            {
                this.timestamp = input.readLong();
                this.prevTrains = input.readImmutableList(CREATOR);
                this.nextTrains = input.readImmutableList(CREATOR);
                this.selectedTrainIndex = input.readInt();
            }
            // Version 2 and older carry no cut flag; it defaults to false.
            if(input.getClassVersion(CrwsConnectionTrainInfo.class.getName()) <= LEGACY_VERSION_2)
                this.someTrainsCutInBackConnection = false;
            else
                this.someTrainsCutInBackConnection = input.readBoolean();

            // Version 3 and older have no link description; an empty string keeps
            // getFormattedLinkDesc working.
            if(input.getClassVersion(CrwsConnectionTrainInfo.class.getName()) <= LEGACY_VERSION_3)
                this.linkDesc = "";
            else
                this.linkDesc = input.readString();

            // Delay histories came with version 5, categories with 6, link coordinates, hint and
            // recommended coaches with 7.
            if(input.getClassVersion(CrwsConnectionTrainInfo.class.getName()) <= LEGACY_VERSION_4)
            {
                this.fromDelayHistory = null;
                this.toDelayHistory = null;
            }
            else
            {
                this.fromDelayHistory = input.readOptObject(CrwsDelayHistoryInfo.CREATOR);
                this.toDelayHistory = input.readOptObject(CrwsDelayHistoryInfo.CREATOR);
            }
            if(input.getClassVersion(CrwsConnectionTrainInfo.class.getName()) <= LEGACY_VERSION_5)
            {
                this.category = 0;
                this.subCategory = 0;
            }
            else
            {
                this.category = input.readInt();
                this.subCategory = input.readInt();
            }
            if(input.getClassVersion(CrwsConnectionTrainInfo.class.getName()) <= LEGACY_VERSION_6)
            {
                this.linkCoorX = ImmutableList.of();
                this.linkCoorY = ImmutableList.of();
                this.linkHint = null;
                this.recommendedCoaches = null;
            }
            else
            {
                this.linkCoorX = input.readOptDoubles();
                this.linkCoorY = input.readOptDoubles();
                this.linkHint = input.readOptObject(CrwsLinkHintInfo.CREATOR);
                this.recommendedCoaches = input.readOptObject(CrwsRecommendedCoachInfo.CREATOR);
            }
        }

        /**
         * Writes all 27 fields in the order the newest reading branch expects; optional objects
         * use writeOpt, matching readOptObject.
         */
        @Override
        public void save(ApiDataIO.ApiDataOutput output, int flags)
        {
            output.write(this.trainData, flags);
            output.write(this.from);
            output.write(this.to);
            output.write(this.dateTime1);
            output.write(this.dateTime2);
            output.write(this.linkDist);
            output.write(this.distance);
            output.write(this.timeLength);
            output.write(this.delay);
            output.write(this.delayText);
            output.write(this.fromTable);
            output.write(this.delayQuery);
            output.write(this.hasPreReservation);
            output.write(this.timestamp);
            output.write(this.prevTrains, flags);
            output.write(this.nextTrains, flags);
            output.write(this.selectedTrainIndex);
            output.write(this.someTrainsCutInBackConnection);
            output.write(this.linkDesc);
            output.writeOpt(this.fromDelayHistory, flags);
            output.writeOpt(this.toDelayHistory, flags);
            output.write(this.category);
            output.write(this.subCategory);
            output.writeOptDoubles(this.linkCoorX);
            output.writeOptDoubles(this.linkCoorY);
            output.writeOpt(this.linkHint, flags);
            output.writeOpt(this.recommendedCoaches, flags);
        }

        public static final ApiBase.ApiCreator<CrwsConnectionTrainInfo> CREATOR = new ApiBase.ApiCreator<CrwsConnectionTrainInfo>()
        {
            @Override
            public CrwsConnectionTrainInfo create(ApiDataIO.ApiDataInput input)
            {
                return new CrwsConnectionTrainInfo(input);
            }

            @Override
            public CrwsConnectionTrainInfo[] newArray(int size)
            {
                return new CrwsConnectionTrainInfo[size];
            }
        };

        /**
         * Reports the selected alternative's train data, so callers see the alternative once
         * selectedTrainIndex is non-zero.
         */
        public CrwsTrains.CrwsTrainDataInfo getTrainData()
        {
            return getCurrentTrain().trainData;
        }

        /**
         * Train data of the neighbour one step to the left of the selection, or this train's own
         * when there is none (see getCurrentTrainLeft).
         */
        public CrwsTrains.CrwsTrainDataInfo getTrainDataLeft()
        {
            return getCurrentTrainLeft().trainData;
        }

        public CrwsTrains.CrwsTrainDataInfo getTrainDataRight()
        {
            return getCurrentTrainRight().trainData;
        }

        @Override
        public int getFrom() {
            return getCurrentTrain().from;
        }

        @Override
        public int getTo() {
            return getCurrentTrain().to;
        }

        public DateTime getDateTime1()
        {
            return getCurrentTrain().dateTime1;
        }

        public DateTime getDateTime2()
        {
            return getCurrentTrain().dateTime2;
        }

        @Override
        public int getLinkDist()
        {
            return getCurrentTrain().linkDist;
        }

        public String getDistance()
        {
            return getCurrentTrain().distance;
        }

        public String getTimeLength()
        {
            return getCurrentTrain().timeLength;
        }

        public int getDelay()
        {
            return getCurrentTrain().delay;
        }

        public String getDelayText()
        {
            return getCurrentTrain().delayText;
        }

        public boolean getFromTable(){ return getCurrentTrain().fromTable; }

        @Override
        public String getDelayQuery(){ return getCurrentTrain().delayQuery; }

        public boolean getHasPreReservation()
        {
            return getCurrentTrain().hasPreReservation;
        }

        public long getTimestamp()
        {
            return getCurrentTrain().timestamp;
        }

        /**
         * Sets this object's own timestamp; getTimestamp() keeps reporting the alternative's
         * timestamp while one is selected.
         */
        public void setTimestamp(long timestamp) { this.timestamp = timestamp; }

        public CrwsTrains.CrwsTrainRouteInfo getDepStop()
        {
            return getCurrentTrain().trainData.getRoute().get(from);
        }

        /**
         * Clamps to to the route's last index, so with a route of 5 stops and to 7 the stop at
         * index 4 is returned.
         */
        public CrwsTrains.CrwsTrainRouteInfo getArrStop()
        {
            return getCurrentTrain().trainData.getRoute().get( to < getCurrentTrain().trainData.getRoute().size() ? to : getCurrentTrain().trainData.getRoute().size()-1);
        }

        /**
         * The int-taking getters below use the display index of getCurrentTrain(int): 7 is this
         * train, and the returned leg may be null for an index past the lists.
         */
        public CrwsTrains.CrwsTrainDataInfo getTrainData(int selectedIndex)
        {
            return getCurrentTrain(selectedIndex).trainData;
        }

        public int getFrom(int selectedIndex)
        {
            return getCurrentTrain(selectedIndex).from;
        }

        public int getTo(int selectedIndex)
        {
            return getCurrentTrain(selectedIndex).to;
        }

        public DateTime getDateTime1(int selectedIndex)
        {
            return getCurrentTrain(selectedIndex).dateTime1;
        }

        public DateTime getDateTime2(int selectedIndex)
        {
            return getCurrentTrain(selectedIndex).dateTime2;
        }

        public int getLinkDist(int selectedIndex)
        {
            return getCurrentTrain(selectedIndex).linkDist;
        }

        public String getDistance(int selectedIndex)
        {
            return getCurrentTrain(selectedIndex).distance;
        }

        public String getTimeLength(int selectedIndex)
        {
            return getCurrentTrain(selectedIndex).timeLength;
        }

        public int getDelay(int selectedIndex)
        {
            return getCurrentTrain(selectedIndex).delay;
        }

        /**
         * The setters change only this object's own fields. With an alternative selected,
         * getDelay() keeps reporting the alternative's delay.
         */
        public void setDelay(int delay)
        {
            this.delay = delay;
        }

        public String getDelayText(int selectedIndex)
        {
            return getCurrentTrain(selectedIndex).delayText;
        }

        public void setDelayText(String delayText)
        {
            this.delayText = delayText;
        }

        public boolean getFromTable(int selectedIndex){ return getCurrentTrain(selectedIndex).fromTable; }

        public String getDelayQuery(int selectedIndex){ return getCurrentTrain(selectedIndex).delayQuery; }

        public void setDelayQuery(String delayQuery)
        {
            this.delayQuery = delayQuery;
        }

        public boolean getHasPreReservation(int selectedIndex)
        {
            return getCurrentTrain(selectedIndex).hasPreReservation;
        }

        public long getTimestamp(int selectedIndex){
            return getCurrentTrain(selectedIndex).timestamp;
        }

        public CrwsTrains.CrwsTrainRouteInfo getDepStop(int selectedIndex)
        {
            return getCurrentTrain(selectedIndex).trainData.getRoute().get(from);
        }

        public CrwsTrains.CrwsTrainRouteInfo getArrStop(int selectedIndex)
        {
            return getCurrentTrain(selectedIndex).trainData.getRoute().get(to);
        }

        /**
         * Map drawing uses the selected alternative's train data through this method.
         */
        @Override
        public CrwsTrains.CrwsTrainDataInfo getTrip(){ return getCurrentTrain().trainData; }

        /**
         * Adds legends for the selected alternative's from/to part, with validForFromTo passed
         * through unchanged.
         */
        public void addLegends(Set<CrwsTrains.CrwsLegend> dest, boolean validForFromTo) {
            getCurrentTrain().trainData.addLegends(dest, getCurrentTrain().from, getCurrentTrain().to, validForFromTo);}

        public ImmutableList<CrwsConnectionTrainInfo> getNextTrains() {
            return nextTrains;
        }

        /**
         * Replaces the alternatives without touching selectedTrainIndex, so callers must keep the
         * index within the new lists.
         */
        public void setNextTrains(ImmutableList<CrwsConnectionTrainInfo> nextRidesAlternative) {
            this.nextTrains = nextRidesAlternative;
        }

        public ImmutableList<CrwsConnectionTrainInfo> getPrevTrains() {
            return prevTrains;
        }

        public void setPrevTrains(ImmutableList<CrwsConnectionTrainInfo> prevRidesAlternative) {
            this.prevTrains = prevRidesAlternative;
        }

        public int getSelectedTrainIndex() {
            return selectedTrainIndex;
        }

        public void setSelectedTrainIndex(int selectedRideIndex) {
            this.selectedTrainIndex = selectedRideIndex;
        }

        public void setSomeTrainsCutInBackConnection(boolean someTrainsCutInBackConnection)
        {
            this.someTrainsCutInBackConnection = someTrainsCutInBackConnection;
        }

        public boolean isSomeTrainsCutInBackConnection()
        {
            return this.someTrainsCutInBackConnection;
        }

        // negative index selects a previous alternative, positive a next one, zero this train
        public CrwsConnectionTrainInfo getCurrentTrain()
        {
            // Index -2 returns prevTrains.get(1) and index 3 returns nextTrains.get(2). An index
            // past the list end throws from get, while a non-zero index with an empty or null list
            // falls back to this.
            if( prevTrains != null && !prevTrains.isEmpty() && getSelectedTrainIndex() < 0 )
                return prevTrains.get( Math.abs(getSelectedTrainIndex()) - 1);
            else if( nextTrains != null && !nextTrains.isEmpty() && getSelectedTrainIndex() > 0 )
                return nextTrains.get( getSelectedTrainIndex() - 1);
            else return this;
        }

        public CrwsConnectionTrainInfo getCurrentTrainLeft()
        {
            // Only prevTrains are consulted. With index 0 the left neighbour is prevTrains.get(0);
            // with index -3 and three previous trains the candidate -4 is out of range, so this is
            // returned; and with any positive index it is this, not a nextTrains entry.
            int leftIndex = getSelectedTrainIndex() - 1;
            if( prevTrains != null && !prevTrains.isEmpty() && leftIndex < 0 && prevTrains.size() >= Math.abs(leftIndex))
                return prevTrains.get( Math.abs(leftIndex) - 1);
            else return this;
        }

        public CrwsConnectionTrainInfo getCurrentTrainRight()
        {
            // Mirror of the left neighbour: index 0 gives nextTrains.get(0), index 2 with at least
            // three next trains gives nextTrains.get(2), and any index below 0 gives this.
            int rightIndex = getSelectedTrainIndex() + 1;
            if( nextTrains != null && !nextTrains.isEmpty() && rightIndex > 0 && nextTrains.size() >= rightIndex )
                return nextTrains.get( rightIndex - 1);
            else return this;
        }

        public String getLinkDesc() {
            return linkDesc;
        }

        @Override
        public String getFormattedLinkDesc() {
            // Returns " (desc)" with a leading space, e.g. linkDesc "walk" gives " (walk)", and ""
            // when empty; linkDesc must be non-null.
            return this.linkDesc.isEmpty() ? "" : " " + "(" + this.linkDesc + ")";
        }



        /**
         * Compares c() of otherArrDateTime with c() of the selected dateTime1. If the other is
         * later the state is NOT; if it is not later but still within getLinkDist() * 60000 of it,
         * TRANSFER; otherwise OK. Example: other 120,000 below dateTime1 with linkDist 3 gives
         * 120,000 < 180,000, so TRANSFER, and with linkDist 1 it is OK.
         */
        public int canFollow(DateTime otherArrDateTime)
        {
            if(otherArrDateTime.c() > getDateTime1().c())
                return CAN_FOLLOW_STATE_NOT;
            else if(otherArrDateTime.c() <= getDateTime1().c() && otherArrDateTime.c() + 60 * 1000 * getLinkDist() > getDateTime1().c())
                return CAN_FOLLOW_STATE_TRANSFER;
            else
                return CAN_FOLLOW_STATE_OK;
        }

        // index 7 stands for this train, lower ones for previous and higher ones for next alternatives
        public CrwsConnectionTrainInfo getCurrentTrain(int curSelectedRideIndex)
        {
            // Display index 7 is the middle: 5 maps to -2 and returns prevTrains.get(1) when at
            // least two exist, else null, and 9 maps to 2 and returns nextTrains.get(1). Unlike
            // getCurrentTrain(), out-of-range indices give null instead of throwing.
            int selectedRideIndex = curSelectedRideIndex - 7;
            if( prevTrains != null && !prevTrains.isEmpty() && selectedRideIndex < 0 )
            {
                if(Math.abs(selectedRideIndex) - 1 < prevTrains.size())
                    return prevTrains.get(Math.abs(selectedRideIndex) - 1);
                else
                    return null;
            }
            else if( nextTrains != null && !nextTrains.isEmpty() && selectedRideIndex > 0 )
            {
                if(selectedRideIndex - 1 < nextTrains.size())
                    return nextTrains.get(selectedRideIndex - 1);
                else
                    return null;
            }
            else
                return this;
        }

        /**
         * Only -1 counts as no delay; 0 and other negative values report true.
         */
        public boolean hasDelay()
        {
            return delay != -1;
        }

        /**
         * Copies every field except delay, delayText, fromTable and timestamp, which come from the
         * arguments. Alternative lists and other references are shared with the original, not
         * copied.
         */
        public CrwsConnectionTrainInfo cloneWtdelay(int newDelay, String newDelayText, boolean newFromTable, long newTimestamp)
        {
            return new CrwsConnectionTrainInfo(trainData, from, to, dateTime1, dateTime2, linkDist, distance, timeLength, newDelay, newDelayText, newFromTable, delayQuery, hasPreReservation, newTimestamp, prevTrains, nextTrains, selectedTrainIndex, someTrainsCutInBackConnection, linkDesc,
                    fromDelayHistory, toDelayHistory, category, subCategory, linkCoorX, linkCoorY, linkHint, recommendedCoaches);
        }

        /**
         * Copies every field except someTrainsCutInBackConnection, which takes cutShown; the
         * result is a new object, unlike setSomeTrainsCutInBackConnection.
         */
        public CrwsConnectionTrainInfo cloneWtCutConnections(boolean cutShown)
        {
            return new CrwsConnectionTrainInfo(trainData, from, to, dateTime1, dateTime2, linkDist, distance, timeLength, delay, delayText, fromTable, delayQuery, hasPreReservation, timestamp, prevTrains, nextTrains, selectedTrainIndex, cutShown, linkDesc,
                    fromDelayHistory, toDelayHistory, category, subCategory, linkCoorX, linkCoorY, linkHint, recommendedCoaches);
        }

        /**
         * Versions 5, 6 and 7 added delay histories, categories and link data in turn; each
         * constant marks the last version without that feature.
         */
        public static final int LEGACY_VERSION_4 = 4;

        public static final int LEGACY_VERSION_5 = 5;

        public static final int LEGACY_VERSION_6 = 6;

        private final int category;

        private final int subCategory;

        /**
         * Null when the reply has no linkHint object and for data saved at version 6 or below.
         */
        private CrwsConnections.CrwsLinkHintInfo linkHint;

        private CrwsConnections.CrwsRecommendedCoachInfo recommendedCoaches;

        private CrwsConnections.CrwsDelayHistoryInfo fromDelayHistory, toDelayHistory;

        /**
         * 27-argument form used by the clone methods. The raw ImmutableList parameters are stored
         * into typed fields without any element check.
         */
        public CrwsConnectionTrainInfo(CrwsTrains.CrwsTrainDataInfo trainData, int from, int to,
                                                       DateTime dateTime1, DateTime dateTime2, int linkDist, String distance,
                                                       String timeLength, int delay, String delayText, boolean fromTable, String delayQuery,
                                                       boolean hasPreReservation, long timestamp, ImmutableList prevTrains, ImmutableList nextTrains,
                                                       int selectedTrainIndex, boolean someTrainsCutInBackConnection, String linkDesc,
                                                       CrwsConnections.CrwsDelayHistoryInfo fromDelayHistory, CrwsConnections.CrwsDelayHistoryInfo toDelayHistory,
                                                       int category, int subCategory, ImmutableList linkCoorX, ImmutableList linkCoorY,
                                                       CrwsConnections.CrwsLinkHintInfo linkHint, CrwsConnections.CrwsRecommendedCoachInfo recommendedCoaches) {
            this.trainData = trainData;
            this.from = from;
            this.to = to;
            this.dateTime1 = dateTime1;
            this.dateTime2 = dateTime2;
            this.linkDist = linkDist;
            this.distance = distance;
            this.timeLength = timeLength;
            this.delay = delay;
            this.delayText = delayText;
            this.fromTable = fromTable;
            this.delayQuery = delayQuery;
            this.hasPreReservation = hasPreReservation;
            this.timestamp = timestamp;
            this.prevTrains = prevTrains;
            this.nextTrains = nextTrains;
            this.selectedTrainIndex = selectedTrainIndex;
            this.someTrainsCutInBackConnection = someTrainsCutInBackConnection;
            this.linkDesc = linkDesc;
            this.fromDelayHistory = fromDelayHistory;
            this.toDelayHistory = toDelayHistory;
            this.category = category;
            this.subCategory = subCategory;
            this.linkCoorX = linkCoorX;
            this.linkCoorY = linkCoorY;
            this.linkHint = linkHint;
            this.recommendedCoaches = recommendedCoaches;
        }

        /**
         * These static accessors read the base fields directly and ignore the selection, unlike
         * getDateTime1(), getFrom() and getTrainData().
         */
        public static DateTime getDateTime1Of(CrwsConnections.CrwsConnectionTrainInfo crwsConnections$CrwsConnectionTrainInfo) {
            return crwsConnections$CrwsConnectionTrainInfo.dateTime1;
        }

        public static int getFromOf(CrwsConnections.CrwsConnectionTrainInfo crwsConnections$CrwsConnectionTrainInfo) {
            return crwsConnections$CrwsConnectionTrainInfo.from;
        }

        public static CrwsTrains.CrwsTrainDataInfo getTrainDataOf(CrwsConnections.CrwsConnectionTrainInfo crwsConnections$CrwsConnectionTrainInfo) {
            return crwsConnections$CrwsConnectionTrainInfo.trainData;
        }

        /**
         * Passes max(getDelay(), 0) to L, so the -1 no-delay marker and any negative delay count
         * as 0. Both the time and the delay come from the selected alternative.
         */
        public DateTime getArrivalWithDelay() {
            return getDateTime2().L(Math.max(getDelay(), 0));
        }

        public int getCategory() {
            return this.category;
        }

        /**
         * Same rule as getArrivalWithDelay, applied to the selected departure time.
         */
        public DateTime getDepartureWithDelay() {
            return getDateTime1().L(Math.max(getDelay(), 0));
        }

        public CrwsConnections.CrwsDelayHistoryInfo getFromDelayHistory() {
            return this.fromDelayHistory;
        }

        /**
         * Reads the selected alternative's hint; getRecommendedCoaches, the category getters and
         * both delay histories read this object's own fields instead.
         */
        public CrwsConnections.CrwsLinkHintInfo getLinkHint() {
            return getCurrentTrain().linkHint;
        }

        public CrwsConnections.CrwsRecommendedCoachInfo getRecommendedCoaches() {
            return this.recommendedCoaches;
        }

        public int getSubCategory() {
            return this.subCategory;
        }

        public CrwsConnections.CrwsDelayHistoryInfo getToDelayHistory() {
            return this.toDelayHistory;
        }

        /**
         * Pairs linkCoorX[i] as latitude with linkCoorY[i] as longitude into LatLng points. Either
         * list empty, or a size mismatch, returns the empty list, so a partial list is never
         * returned. It reads this object's own coordinates, not the selected alternative's.
         */
        @Override
        public ImmutableList getTransferCoors() {
            if (this.linkCoorX.isEmpty() || this.linkCoorY.isEmpty() || this.linkCoorX.size() != this.linkCoorY.size()) {
                t5.e emptyIterator = ImmutableList.b;
                return collect.ImmutableList.e;
            }
            t5.d builder = ImmutableList.i();
            for (int i2 = 0; i2 < this.linkCoorX.size(); i2++) {
                builder.a(new LatLng(this.linkCoorX.get(i2).doubleValue(), this.linkCoorY.get(i2).doubleValue()));
            }
            return builder.f();
        }

        /**
         * Compares a freshly created DateTime with getArrivalWithDelay() through f, so the answer
         * changes with the clock on every call.
         */
        public boolean hasArrived() {
            return new DateTime().f(getArrivalWithDelay());
        }

        public boolean hasDeparted() {
            return new DateTime().f(getDepartureWithDelay());
        }

        /**
         * True when either delay history exists and has at least one day entry; both missing or
         * both empty give false.
         */
        public boolean hasSomethingInDelayHistory() {
            if (this.fromDelayHistory != null && !this.fromDelayHistory.getDayDelaysHistory().isEmpty()) {
                return true;
            }
            if (this.toDelayHistory == null || this.toDelayHistory.getDayDelaysHistory().isEmpty()) {
                return false;
            }
            return true;
        }
    }

    /**
     * Price of a connection for one reduction, split into per-section prices. The JSON and parcel
     * forms carry the same four fields in the same order.
     */
    public static class CrwsPriceInfo extends ApiBase.ApiParcelable
    {
        private final int reduction;
        private final int status;
        private final String price;
        private final ImmutableList<CrwsSectionPriceInfo> sections;

        /**
         * Each section is parsed with its own subsection prices, giving three nesting levels:
         * price, sections, subsection prices.
         */
        public CrwsPriceInfo(JSONObject jsonObject) throws JSONException
        {
            this.reduction = jsonObject.optInt("reduction");
            this.status = jsonObject.optInt("status");
            this.price = JsonUtils.optString(jsonObject, "price");

            ImmutableList.Builder<CrwsSectionPriceInfo> sectionBuilder = new ImmutableList.Builder<>();
            JSONArray sectionArray = JsonUtils.optJSONArray(jsonObject, "sections");
            for(int i = 0; i < sectionArray.length(); i++)
                sectionBuilder.add(new CrwsSectionPriceInfo(sectionArray.getJSONObject(i)));

            this.sections = sectionBuilder.build();
        }

        public JSONObject createJSON() throws JSONException
        {
            JSONObject jsonObject = new JSONObject();

            jsonObject.put("reduction", reduction);
            jsonObject.put("status", status);
            jsonObject.put("price", price);

            JSONArray sectionsArray = new JSONArray();
            for(CrwsSectionPriceInfo section : sections)
                sectionsArray.put(section.createJSON());
            jsonObject.put("sections", sectionsArray);

            return jsonObject;
        }

        public CrwsPriceInfo(ApiDataIO.ApiDataInput input)
        {
            this.reduction = input.readInt();
            this.status = input.readInt();
            this.price = input.readString();
            this.sections = input.readImmutableList(CrwsSectionPriceInfo.CREATOR);
        }

        @Override
        public void save(ApiDataIO.ApiDataOutput output, int flags)
        {
            output.write(this.reduction);
            output.write(this.status);
            output.write(this.price);
            output.write(this.sections, flags);
        }

        public static final ApiBase.ApiCreator<CrwsPriceInfo> CREATOR = new ApiBase.ApiCreator<CrwsPriceInfo>()
        {
            @Override
            public CrwsPriceInfo create(ApiDataIO.ApiDataInput input)
            {
                return new CrwsPriceInfo(input);
            }

            @Override
            public CrwsPriceInfo[] newArray(int size)
            {
                return new CrwsPriceInfo[size];
            }
        };

        public int getReduction()
        {
            return reduction;
        }

        public int getStatus()
        {
            return status;
        }

        public String getPrice()
        {
            return price;
        }

        public ImmutableList<CrwsSectionPriceInfo> getSections()
        {
            return sections;
        }
    }

    /**
     * Price breakdown for the stretch between station1 and station2, holding one or more
     * subsection prices.
     */
    public static class CrwsSectionPriceInfo extends ApiBase.ApiParcelable
    {
        private final String station1;
        private final String station2;
        private final ImmutableList<CrwsSubsectionPriceInfo> prices;

        public CrwsSectionPriceInfo(JSONObject jsonObject) throws JSONException
        {
            this.station1 = JsonUtils.optString(jsonObject, "station1");
            this.station2 = JsonUtils.optString(jsonObject, "station2");

            ImmutableList.Builder<CrwsSubsectionPriceInfo> pricesBuilder = new ImmutableList.Builder<>();
            JSONArray pricesArray = JsonUtils.optJSONArray(jsonObject, "prices");
            for(int i = 0; i < pricesArray.length(); i++)
                pricesBuilder.add(new CrwsSubsectionPriceInfo(pricesArray.getJSONObject(i)));

            this.prices = pricesBuilder.build();
        }

        public JSONObject createJSON() throws JSONException
        {
            JSONObject jsonObject = new JSONObject();

            jsonObject.put("station1", station1);
            jsonObject.put("station2", station2);

            JSONArray pricesArray = new JSONArray();
            for(CrwsSubsectionPriceInfo price : prices)
                pricesArray.put(price.createJSON());
            jsonObject.put("prices", pricesArray);

            return jsonObject;
        }

        public CrwsSectionPriceInfo(ApiDataIO.ApiDataInput input)
        {
            this.station1 = input.readString();
            this.station2 = input.readString();
            this.prices = input.readImmutableList(CrwsSubsectionPriceInfo.CREATOR);
        }

        @Override
        public void save(ApiDataIO.ApiDataOutput output, int flags)
        {
            output.write(this.station1);
            output.write(this.station2);
            output.write(this.prices, flags);
        }

        public static final ApiBase.ApiCreator<CrwsSectionPriceInfo> CREATOR = new ApiBase.ApiCreator<CrwsSectionPriceInfo>()
        {
            @Override
            public CrwsSectionPriceInfo create(ApiDataIO.ApiDataInput input)
            {
                return new CrwsSectionPriceInfo(input);
            }

            @Override
            public CrwsSectionPriceInfo[] newArray(int size)
            {
                return new CrwsSectionPriceInfo[size];
            }
        };

        public String getStation1()
        {
            return station1;
        }

        public String getStation2()
        {
            return station2;
        }

        public ImmutableList<CrwsSubsectionPriceInfo> getPrices()
        {
            return prices;
        }
    }

    /**
     * Leaf of the price breakdown: three strings copied as received, with no parsing of amounts.
     */
    public static class CrwsSubsectionPriceInfo extends ApiBase.ApiParcelable
    {
        private final String price;
        private final String priceDest;
        private final String priceInfo;

        public CrwsSubsectionPriceInfo(JSONObject jsonObject)
        {
            this.price = JsonUtils.optString(jsonObject, "price");
            this.priceDest = JsonUtils.optString(jsonObject, "priceDest");
            this.priceInfo = JsonUtils.optString(jsonObject, "priceInfo");
        }

        public JSONObject createJSON() throws JSONException
        {
            JSONObject jsonObject = new JSONObject();

            jsonObject.put("price", price);
            jsonObject.put("priceDest", priceDest);
            jsonObject.put("priceInfo", priceInfo);

            return jsonObject;
        }

        public CrwsSubsectionPriceInfo(ApiDataIO.ApiDataInput input)
        {
            this.price = input.readString();
            this.priceDest = input.readString();
            this.priceInfo = input.readString();
        }

        @Override
        public void save(ApiDataIO.ApiDataOutput output, int flags)
        {
            output.write(this.price);
            output.write(this.priceDest);
            output.write(this.priceInfo);
        }

        public static final ApiBase.ApiCreator<CrwsSubsectionPriceInfo> CREATOR = new ApiBase.ApiCreator<CrwsSubsectionPriceInfo>()
        {
            @Override
            public CrwsSubsectionPriceInfo create(ApiDataIO.ApiDataInput input)
            {
                return new CrwsSubsectionPriceInfo(input);
            }

            @Override
            public CrwsSubsectionPriceInfo[] newArray(int size)
            {
                return new CrwsSubsectionPriceInfo[size];
            }
        };

        public String getPrice()
        {
            return price;
        }

        public String getPriceDest()
        {
            return priceDest;
        }

        public String getPriceInfo()
        {
            return priceInfo;
        }
    }


    /**
     * Requests the text description of one connection, addressed by the path
     * combId/connections/handle/connId/desc with no query parameters. The reply's data string
     * becomes the result's auxDesc.
     */
    public static class CrwsGetConnectionAuxDescParam extends CrwsBase.CrwsParam
    {
        private final String combId;
        private final int handle;
        private final int connId;

        public CrwsGetConnectionAuxDescParam(String combId, int handle, int connId)
        {
            this.combId = combId;
            this.handle = handle;
            this.connId = connId;
        }

        public CrwsGetConnectionAuxDescParam(ApiDataIO.ApiDataInput input)
        {
            this.combId = input.readString();
            this.handle = input.readInt();
            this.connId = input.readInt();
        }

        @Override
        public void save(ApiDataIO.ApiDataOutput output, int flags)
        {
            output.write(this.combId);
            output.write(this.handle);
            output.write(this.connId);
        }

        public String getCombId()
        {
            return combId;
        }

        public int getHandle()
        {
            return handle;
        }

        public int getConnId()
        {
            return connId;
        }

        /**
         * Starts at 17 and folds combId, handle and connId with multiplier 29, covering the same
         * three fields that equals compares.
         */
        @Override
        public int hashCode() {
            int hash = 17;
            hash = hash * 29 + EqualsUtils.hashCodeCheckNull(combId);
            hash = hash * 29 + handle;
            hash = hash * 29 + connId;
            return hash;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o)
                return true;

            if(!(o instanceof CrwsGetConnectionAuxDescParam))
                return false;

            CrwsGetConnectionAuxDescParam getConnId = (CrwsGetConnectionAuxDescParam)o;

            return getConnId != null &&
                    EqualsUtils.equalsCheckNull(this.combId, getConnId.combId) &&
                    this.handle == getConnId.handle &&
                    this.connId == getConnId.connId;
        }

        public static final ApiBase.ApiCreator<CrwsGetConnectionAuxDescParam> CREATOR = new ApiBase.ApiCreator<CrwsGetConnectionAuxDescParam>()
        {
            @Override
            public CrwsGetConnectionAuxDescParam create(ApiDataIO.ApiDataInput input)
            {
                return new CrwsGetConnectionAuxDescParam(input);
            }

            @Override
            public CrwsGetConnectionAuxDescParam[] newArray(int size)
            {
                return new CrwsGetConnectionAuxDescParam[size];
            }
        };

        @Override
        protected void addPathSegments(CrwsContext crwsTaskInfo, TaskInterfaces.ITask task1Info, List<String> pathSegments)
        {
            pathSegments.add(combId);
            pathSegments.add("connections");
            pathSegments.add(String.valueOf(handle));
            pathSegments.add(String.valueOf(connId));
            pathSegments.add("desc");
        }

        @Override
        protected void addQueryParams(CrwsContext crwsTaskInfo, TaskInterfaces.ITask task1Info, Map<String, String> queryParams) {}

        @Override
        protected CrwsGetConnectionAuxDescResult createResult(CrwsContext crwsTaskInfo, TaskInterfaces.ITask task1Info, JSONObject jsonObject)
        {
            return new CrwsGetConnectionAuxDescResult(this, jsonObject);
        }

        @Override
        public CrwsGetConnectionAuxDescResult createErrorResult(CrwsContext crwsTaskInfo, TaskInterfaces.ITask task1Info, TaskErrors.ITaskError error)
        {
            return new CrwsGetConnectionAuxDescResult(this, error, null);
        }
    }

    /**
     * Holds the description text for a valid reply and null otherwise; the string is saved only
     * for valid results.
     */
    public static class CrwsGetConnectionAuxDescResult extends CrwsBase.CrwsResult<CrwsGetConnectionAuxDescParam>
    {
        private final String auxDesc;

        public CrwsGetConnectionAuxDescResult(CrwsGetConnectionAuxDescParam param, TaskErrors.ITaskError error, String auxDesc)
        {
            super(param, error);

            this.auxDesc = auxDesc;
        }

        public CrwsGetConnectionAuxDescResult(CrwsGetConnectionAuxDescParam param, JSONObject jsonObject)
        {
            super(param, jsonObject);

            // The description is the top-level data value of the reply.
            if(isValidResult())
                auxDesc = JsonUtils.optString(jsonObject, "data");
            else
                auxDesc = null;
        }

        public CrwsGetConnectionAuxDescResult(ApiDataIO.ApiDataInput input)
        {
            super(input);

            if(isValidResult())
                auxDesc = input.readString();
            else
                auxDesc = null;
        }

        @Override
        public void save(ApiDataIO.ApiDataOutput output, int flags)
        {
            super.save(output, flags);

            if(isValidResult())
                output.write(this.auxDesc);
        }

        public static final ApiBase.ApiCreator<CrwsGetConnectionAuxDescResult> CREATOR = new ApiBase.ApiCreator<CrwsGetConnectionAuxDescResult>()
        {
            @Override
            public CrwsGetConnectionAuxDescResult create(ApiDataIO.ApiDataInput input)
            {
                return new CrwsGetConnectionAuxDescResult(input);
            }

            @Override
            public CrwsGetConnectionAuxDescResult[] newArray(int size)
            {
                return new CrwsGetConnectionAuxDescResult[size];
            }
        };

        public String getAuxDesc()
        {
            return auxDesc;
        }
    }

    /**
     * Sends a stored connection description string to combId/connections/desc and receives a
     * connection list plus a handle in return. With forDelayRefresh the request gets a much
     * shorter timeout.
     */
    public static class CrwsMapConnectionAuxDescParam extends CrwsBase.CrwsParam
    {
        private final String combId;
        private final String desc;
        /**
         * Only changes getTimeout. It is not part of equals or hashCode, so two params differing
         * only here compare equal.
         */
        private final boolean forDelayRefresh;
        private final boolean canShowIdsLine;
        /**
         * -1 leaves connHandleThere out of the POST body; any other value, including 0, is sent.
         */
        private final int connHandleThere;

        public CrwsMapConnectionAuxDescParam(String combId, String desc, boolean forDelayRefresh, boolean canShowIdsLine, int connHandleThere)
        {
            this.combId = combId;
            this.desc = desc;
            this.forDelayRefresh = forDelayRefresh;
            this.canShowIdsLine = canShowIdsLine;
            this.connHandleThere = connHandleThere;
        }

        public CrwsMapConnectionAuxDescParam(ApiDataIO.ApiDataInput input)
        {
            this.combId = input.readString();
            this.desc = input.readString();
            this.forDelayRefresh = input.readBoolean();
            this.canShowIdsLine = input.readBoolean();
            this.connHandleThere = input.readInt();
        }

        @Override
        public void save(ApiDataIO.ApiDataOutput output, int flags)
        {
            output.write(this.combId);
            output.write(this.desc);
            output.write(this.forDelayRefresh);
            output.write(this.canShowIdsLine);
            output.write(this.connHandleThere);
        }

        public String getCombId()
        {
            return combId;
        }

        public String getDesc()
        {
            return desc;
        }

        public boolean isForDelayRefresh()
        {
            return forDelayRefresh;
        }

        public boolean isCanShowIdsLine() {
            return canShowIdsLine;
        }

        /**
         * Folds combId, desc, canShowIdsLine and connHandleThere with multiplier 29, the same
         * fields equals compares.
         */
        @Override
        public int hashCode() {
            int hash = 17;
            hash = hash * 29 + EqualsUtils.hashCodeCheckNull(combId);
            hash = hash * 29 + EqualsUtils.hashCodeCheckNull(desc);
            hash = hash * 29 + (canShowIdsLine ? 1 : 0);
            hash = hash * 29 + connHandleThere;
            return hash;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o)
                return true;

            if(!(o instanceof CrwsMapConnectionAuxDescParam))
                return false;

            CrwsMapConnectionAuxDescParam param = (CrwsMapConnectionAuxDescParam)o;

            return param != null &&
                    EqualsUtils.equalsCheckNull(this.combId, param.combId) &&
                    EqualsUtils.equalsCheckNull(this.desc, param.desc) &&
                    this.canShowIdsLine == param.canShowIdsLine &&
                    this.connHandleThere == param.connHandleThere;
        }

        public static final ApiBase.ApiCreator<CrwsMapConnectionAuxDescParam> CREATOR = new ApiBase.ApiCreator<CrwsMapConnectionAuxDescParam>()
        {
            @Override
            public CrwsMapConnectionAuxDescParam create(ApiDataIO.ApiDataInput input)
            {
                return new CrwsMapConnectionAuxDescParam(input);
            }

            @Override
            public CrwsMapConnectionAuxDescParam[] newArray(int size)
            {
                return new CrwsMapConnectionAuxDescParam[size];
            }
        };

        @Override
        protected void addPathSegments(CrwsContext crwsTaskInfo, TaskInterfaces.ITask task1Info, List<String> pathSegments)
        {
            pathSegments.add(combId);
            pathSegments.add("connections");
            pathSegments.add("desc");
        }

        /**
         * desc goes into the query, not the body. remMask is present only when canShowIdsLine is
         * true, destHandle is always "0", and ttDetails is a fixed mask.
         */
        @Override
        protected void addQueryParams(CrwsContext crwsTaskInfo, TaskInterfaces.ITask task1Info, Map<String, String> queryParams)
        {
            queryParams.put("desc", desc);
            if (canShowIdsLine)
                queryParams.put("remMask", String.valueOf(524288));
            queryParams.put("destHandle","0");
            queryParams.put("ttDetails", String.valueOf(9007749030287393L));
        }

        @Override
        protected CrwsMapConnectionAuxDescResult createResult(CrwsContext crwsTaskInfo, TaskInterfaces.ITask task1Info, JSONObject jsonObject) throws JSONException
        {
            return new CrwsMapConnectionAuxDescResult(this, jsonObject);
        }

        @Override
        public CrwsMapConnectionAuxDescResult createErrorResult(CrwsContext crwsTaskInfo, TaskInterfaces.ITask task1Info, TaskErrors.ITaskError error)
        {
            return new CrwsMapConnectionAuxDescResult(this, error, null, 0);
        }

        @Override
        public String getHttpMethod() {
            return "POST";
        }

        /**
         * The body holds only priceRequestInfo, with priceDetails 416 and connHandleThere unless
         * it is -1; a JSONException is printed and the partly built object returned.
         */
        @Override
        public JSONObject getPostContent(TaskContext crwsService, TaskInterfaces.ITask taskInfo)
        {
            JSONObject obj = new JSONObject();
            try
            {
                JSONObject priceRequestInfo = new JSONObject();
                priceRequestInfo.put("priceDetails", 416);

                if (connHandleThere != -1)
                    priceRequestInfo.put("connHandleThere", connHandleThere);

                obj.put("priceRequestInfo", priceRequestInfo);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }

            return obj;
        }

        /**
         * 5000 for delay refreshes and 60000 otherwise; the base class decides how the value is
         * applied.
         */
        @Override
        public int getTimeout()
        {
            if(this.isForDelayRefresh())
                return 5000;
            else
                return 60000;
        }
    }

    /**
     * Carries the connection list parsed from the reply and a handle for it; both are saved only
     * for valid results.
     */
    public static class CrwsMapConnectionAuxDescResult extends CrwsBase.CrwsResult<CrwsMapConnectionAuxDescParam>
    {
        private final CrwsConnectionListInfo info;
        private final int handle;

        public CrwsMapConnectionAuxDescResult(CrwsMapConnectionAuxDescParam param, TaskErrors.ITaskError error, CrwsConnectionListInfo info, int handle)
        {
            super(param, error);

            this.info = info;
            this.handle = handle;
        }

        /**
         * Logs the whole reply at debug level, then parses the list from the top-level object and
         * reads the handle by parsing the list's destCity string as an int. A non-numeric destCity
         * throws NumberFormatException, which is not a JSONException.
         */
        public CrwsMapConnectionAuxDescResult(CrwsMapConnectionAuxDescParam param, JSONObject jsonObject) throws JSONException
        {
            super(param, jsonObject);
            Logger.debug(CrwsMapConnectionAuxDescResult.class.getSimpleName(), jsonObject.toString());
            if(isValidResult())
            {
                info = new CrwsConnectionListInfo(jsonObject);
                this.handle = Integer.parseInt(info.getDestCity());
                Logger.debug(CrwsMapConnectionAuxDescResult.class.getSimpleName(),"handle: " + this.handle );
            }
            else
            {
                info = null;
                handle = 0;
            }
        }

        /**
         * Mirrors save: the list and handle are read only for valid results, with null and 0
         * otherwise.
         */
        public CrwsMapConnectionAuxDescResult(ApiDataIO.ApiDataInput input)
        {
            super(input);

            if(isValidResult())
            {
                info = input.readObject(CrwsConnectionListInfo.CREATOR);
                this.handle = input.readInt();
            }
            else
            {
                info = null;
                this.handle = 0;
            }
        }

        @Override
        public void save(ApiDataIO.ApiDataOutput output, int flags)
        {
            super.save(output, flags);

            if(isValidResult())
            {
                output.write(info, flags);
                output.write(this.handle);
            }
        }

        public static final ApiBase.ApiCreator<CrwsMapConnectionAuxDescResult> CREATOR = new ApiBase.ApiCreator<CrwsMapConnectionAuxDescResult>()
        {
            @Override
            public CrwsMapConnectionAuxDescResult create(ApiDataIO.ApiDataInput input)
            {
                return new CrwsMapConnectionAuxDescResult(input);
            }

            @Override
            public CrwsMapConnectionAuxDescResult[] newArray(int size)
            {
                return new CrwsMapConnectionAuxDescResult[size];
            }
        };

        public CrwsConnectionListInfo getInfo()
        {
            return info;
        }

        public int getHandle() { return handle; }

        private static final String LOG_TAG = "CrwsConnections$CrwsMapConnectionAuxDescResult";
    }

    /**
     * Like the whole-connection desc request but for one leg, addressed by
     * combId/connections/handle/connId/index/desc, with the description string as a query
     * parameter.
     */
    public static class CrwsMapConnectionTrainAuxDescParam extends CrwsBase.CrwsParam
    {
        private final String combId;
        private final int handle;
        private final int connId;
        private final int index;
        private final boolean canShowIdsLine;
        private final String desc;

        public CrwsMapConnectionTrainAuxDescParam(String combId, int handle, int connId, int index, boolean canShowIdsLine, String desc)
        {
            this.combId = combId;
            this.handle = handle;
            this.connId = connId;
            this.index = index;
            this.canShowIdsLine = canShowIdsLine;
            this.desc = desc;
        }

        public CrwsMapConnectionTrainAuxDescParam(ApiDataIO.ApiDataInput input)
        {
            this.combId = input.readString();
            this.handle = input.readInt();
            this.connId = input.readInt();
            this.index = input.readInt();
            this.canShowIdsLine = input.readBoolean();
            this.desc = input.readString();
        }

        @Override
        public void save(ApiDataIO.ApiDataOutput output, int flags)
        {
            output.write(this.combId);
            output.write(this.handle);
            output.write(this.connId);
            output.write(this.index);
            output.write(this.canShowIdsLine);
            output.write(this.desc);
        }

        public String getCombId()
        {
            return combId;
        }

        public int getHandle()
        {
            return handle;
        }

        public int getConnId()
        {
            return connId;
        }

        public int getIndex()
        {
            return index;
        }

        public boolean isCanShowIdsLine() {
            return canShowIdsLine;
        }

        public String getDesc()
        {
            return desc;
        }

        public static final ApiBase.ApiCreator<CrwsMapConnectionTrainAuxDescParam> CREATOR = new ApiBase.ApiCreator<CrwsMapConnectionTrainAuxDescParam>()
        {
            @Override
            public CrwsMapConnectionTrainAuxDescParam create(ApiDataIO.ApiDataInput input)
            {
                return new CrwsMapConnectionTrainAuxDescParam(input);
            }

            @Override
            public CrwsMapConnectionTrainAuxDescParam[] newArray(int size)
            {
                return new CrwsMapConnectionTrainAuxDescParam[size];
            }
        };

        @Override
        protected void addPathSegments(CrwsContext crwsTaskInfo, TaskInterfaces.ITask task1Info, List<String> pathSegments)
        {
            pathSegments.add(combId);
            pathSegments.add("connections");
            pathSegments.add(String.valueOf(handle));
            pathSegments.add(String.valueOf(connId));
            pathSegments.add(String.valueOf(index));
            pathSegments.add("desc");
        }

        /**
         * Unlike the whole-connection form, remMask is always sent, with canShowIdsLine choosing
         * between the same two masks the search uses.
         */
        @Override
        protected void addQueryParams(CrwsContext crwsTaskInfo, TaskInterfaces.ITask task1Info, Map<String, String> queryParams)
        {
            queryParams.put("desc", desc);
            queryParams.put("remMask", String.valueOf(canShowIdsLine ? 17391616 : 16867328));
            queryParams.put("ttDetails", String.valueOf(298433844063764513L));
        }

        @Override
        protected CrwsMapConnectionTrainAuxDescResult createResult(CrwsContext crwsTaskInfo, TaskInterfaces.ITask task1Info, JSONObject jsonObject) throws JSONException
        {
            return new CrwsMapConnectionTrainAuxDescResult(this, jsonObject);
        }

        @Override
        public CrwsMapConnectionTrainAuxDescResult createErrorResult(CrwsContext crwsTaskInfo, TaskInterfaces.ITask task1Info, TaskErrors.ITaskError error)
        {
            return new CrwsMapConnectionTrainAuxDescResult(this, error, null);
        }
    }

    /**
     * Holds the connection list for a valid reply and null otherwise.
     */
    public static class CrwsMapConnectionTrainAuxDescResult extends CrwsBase.CrwsResult<CrwsMapConnectionTrainAuxDescParam>
    {
        private final CrwsConnectionListInfo info;

        public CrwsMapConnectionTrainAuxDescResult(CrwsMapConnectionTrainAuxDescParam param, TaskErrors.ITaskError error, CrwsConnectionListInfo info)
        {
            super(param, error);

            this.info = info;
        }

        public CrwsMapConnectionTrainAuxDescResult(CrwsMapConnectionTrainAuxDescParam param, JSONObject jsonObject) throws JSONException
        {
            super(param, jsonObject);

            if(isValidResult())
                info = new CrwsConnectionListInfo(jsonObject);
            else
                info = null;
        }

        public CrwsMapConnectionTrainAuxDescResult(ApiDataIO.ApiDataInput input)
        {
            super(input);

            if(isValidResult())
                info = input.readObject(CrwsConnectionListInfo.CREATOR);
            else
                info = null;
        }

        @Override
        public void save(ApiDataIO.ApiDataOutput output, int flags)
        {
            super.save(output, flags);

            if(isValidResult())
                output.write(info, flags);
        }

        public static final ApiBase.ApiCreator<CrwsMapConnectionTrainAuxDescResult> CREATOR = new ApiBase.ApiCreator<CrwsMapConnectionTrainAuxDescResult>()
        {
            @Override
            public CrwsMapConnectionTrainAuxDescResult create(ApiDataIO.ApiDataInput input)
            {
                return new CrwsMapConnectionTrainAuxDescResult(input);
            }

            @Override
            public CrwsMapConnectionTrainAuxDescResult[] newArray(int size)
            {
                return new CrwsMapConnectionTrainAuxDescResult[size];
            }
        };

        public CrwsConnectionListInfo getInfo()
        {
            return info;
        }
    }

    /**
     * A notification instant paired with an id such as "0-1a" or "1-2" built by
     * getListOfNotifTimes; ordering looks only at time.
     */
    public static class NotifTime implements Comparable {
        Long time;
        String id;

        /**
         * Implements the raw Comparable, so comparing with anything but a NotifTime throws
         * ClassCastException, and a null time throws NullPointerException on unboxing.
         */
        @Override
        public int compareTo(Object o) {
            return compareWith((NotifTime)o);
        }

        public NotifTime(Long time, String id) { this.time = time; this.id = id; }

        public Long getTime() { return time; }

        public String getId2() { return id; }

        /**
         * Compares with < and > instead of subtracting, so the result stays correct for far-apart
         * values: times 1000 and 2000 give -1, and equal times give 0.
         */
        public int compareWith(NotifTime other) {
            int result;

            if (this.time < other.time)
                result = -1;
            else if (this.time > other.time)
                result = 1;
            else
                result = 0;

            return result;
        }
    }



    /**
     * Loads earlier and later alternative trains for one leg, addressed by
     * combId/connections/handle/connId/index/next. The reply's data.prev and data.next lists
     * become a CrwsConnectionTrainAlternativesInfo.
     */
    public static class CrwsGetConnectionTrainAlternativesParam extends CrwsBase.CrwsParam implements CrwsTrains.ICrwsGetJourneyForMapParam, CrwsTrains.ICrwsGetTripDetailParam
    {
        /**
         * The alternatives request gets a fixed timeout of 15000 whatever the base class would
         * choose.
         */
        private static final int LOAD_ALTERNATIVES_TIMEOUT = 15000;

        private final String combId;
        private final int handle;
        private final int connId;
        private final int index;
        private final String delayQuery;
        private final boolean withCoors;
        private final boolean canShowIdsLine;
        private final boolean fromDetail;

        public CrwsGetConnectionTrainAlternativesParam(String combId, int handle, int connId, int index, String delayQuery, boolean withCoors, boolean canShowIdsLine, boolean fromDetail)
        {
            this.combId = combId;
            this.handle = handle;
            this.connId = connId;
            this.index = index;
            this.delayQuery = delayQuery;
            this.withCoors = withCoors;
            this.canShowIdsLine = canShowIdsLine;
            this.fromDetail = fromDetail;
        }

        public CrwsGetConnectionTrainAlternativesParam(ApiDataIO.ApiDataInput input)
        {
            this.combId = input.readString();
            this.handle = input.readInt();
            this.connId = input.readInt();
            this.index = input.readInt();
            this.delayQuery = input.readString();
            this.withCoors = input.readBoolean();
            this.canShowIdsLine = input.readBoolean();
            this.fromDetail = input.readBoolean();
        }

        @Override
        public void save(ApiDataIO.ApiDataOutput output, int flags)
        {
            output.write(this.combId);
            output.write(this.handle);
            output.write(this.connId);
            output.write(this.index);
            output.write(this.delayQuery);
            output.write(this.withCoors);
            output.write(this.canShowIdsLine);
            output.write(this.fromDetail);
        }

        @Override
        public String getCombId()
        {
            return combId;
        }

        public int getHandle()
        {
            return handle;
        }

        public int getConnId()
        {
            return connId;
        }

        public int getIndex()
        {
            return index;
        }

        @Override
        public String getDelayQuery(){ return delayQuery; }

        public boolean getWithCoors()
        {
            return withCoors;
        }

        public boolean isCanShowIdsLine() {
            return canShowIdsLine;
        }

        public boolean isFromDetail()
        {
            return fromDetail;
        }

        /**
         * Folds all eight fields with multiplier 29, the same fields equals compares.
         */
        @Override
        public int hashCode() {
            int hash = 17;
            hash = hash * 29 + EqualsUtils.hashCodeCheckNull(combId);
            hash = hash * 29 + handle;
            hash = hash * 29 + connId;
            hash = hash * 29 + index;
            hash = hash * 29 + EqualsUtils.hashCodeCheckNull(delayQuery);
            hash = hash * 29 + (withCoors ? 1 : 0);
            hash = hash * 29 + (canShowIdsLine ? 1 : 0);
            hash = hash * 29 + (fromDetail ? 1 : 0);
            return hash;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o)
                return true;

            if(!(o instanceof CrwsGetConnectionTrainAlternativesParam))
                return false;

            CrwsGetConnectionTrainAlternativesParam param = (CrwsGetConnectionTrainAlternativesParam)o;

            return param != null &&
                    EqualsUtils.equalsCheckNull(this.combId, param.combId) &&
                    this.handle == param.handle &&
                    this.connId == param.connId &&
                    this.index == param.index &&
                    EqualsUtils.equalsCheckNull(this.delayQuery, param.delayQuery) &&
                    this.withCoors == param.withCoors &&
                    this.canShowIdsLine == param.canShowIdsLine &&
                    this.fromDetail == param.fromDetail;
        }

        public static final ApiBase.ApiCreator<CrwsGetConnectionTrainAlternativesParam> CREATOR = new ApiBase.ApiCreator<CrwsGetConnectionTrainAlternativesParam>()
        {
            @Override
            public CrwsGetConnectionTrainAlternativesParam create(ApiDataIO.ApiDataInput input)
            {
                return new CrwsGetConnectionTrainAlternativesParam(input);
            }

            @Override
            public CrwsGetConnectionTrainAlternativesParam[] newArray(int size)
            {
                return new CrwsGetConnectionTrainAlternativesParam[size];
            }
        };

        @Override
        protected void addPathSegments(CrwsContext crwsTaskInfo, TaskInterfaces.ITask task1Info, List<String> pathSegments)
        {
            pathSegments.add(combId);
            pathSegments.add("connections");
            pathSegments.add(String.valueOf(handle));
            pathSegments.add(String.valueOf(connId));
            pathSegments.add(String.valueOf(index));
            pathSegments.add("next");
        }

        @Override
        protected void addQueryParams(CrwsContext crwsTaskInfo, TaskInterfaces.ITask task1Info, Map<String, String> queryParams)
        {
            // canShowIdsLine chooses between two fixed remark masks, different from the masks the
            // search request uses.
            int remarkMask = canShowIdsLine ? 651775 : 127487;
            queryParams.put("remMask", String.valueOf(remarkMask));
            // One extra bit, 0x400000000000, is OR-ed into whichever detail mask fromDetail
            // selects.
            queryParams.put("ttDetails", String.valueOf((fromDetail ? 9007749030287393L : 298363475319586849L) | 0x400000000000L));
            // getThis, countNext and countPrev are fixed request settings; the parsed lists fill
            // nextTrains and prevTrains of the alternatives info.
            queryParams.put("getThis",String.valueOf(0));
            queryParams.put("countNext",String.valueOf(6));
            queryParams.put("countPrev",String.valueOf(6));
        }

        @Override
        protected CrwsGetConnectionTrainAlternativesResult createResult(CrwsContext crwsTaskInfo, TaskInterfaces.ITask task1Info, JSONObject jsonObject) throws JSONException
        {
            return new CrwsGetConnectionTrainAlternativesResult(this, jsonObject);
        }

        @Override
        public CrwsGetConnectionTrainAlternativesResult createErrorResult(CrwsContext crwsTaskInfo, TaskInterfaces.ITask task1Info, TaskErrors.ITaskError error)
        {
            return new CrwsGetConnectionTrainAlternativesResult(this, error, null);
        }

        @Override
        public boolean getIsArr() {
            return false;
        }

        /**
         * Copies every field and replaces only withCoors.
         */
        @Override
        public CrwsGetConnectionTrainAlternativesParam cloneWithCoors(boolean withCoors)
        {
            return new CrwsGetConnectionTrainAlternativesParam(combId, handle, connId, index, delayQuery, withCoors, canShowIdsLine, fromDetail);
        }

        @Override
        public int getTimeout()
        {
            return LOAD_ALTERNATIVES_TIMEOUT;
        }
    }

    /**
     * Exposes the alternatives reply as a single trip for map and trip detail views; the trip
     * shown is whichever train the alternatives info currently selects.
     */
    public static class CrwsGetConnectionTrainAlternativesResult extends CrwsBase.CrwsResult<CrwsGetConnectionTrainAlternativesParam> implements CrwsTrains.ICrwsGetJourneyForMapResult, CrwsTrains.ICrwsGetTripDetailResult
    {
        private final CrwsConnectionTrainAlternativesInfo info;
        /**
         * Filled on the first getTripsForMap call and reused afterwards.
         */
        private ImmutableList<CrwsTrains.ICrwsTripForMap> tripsForMap;

        public CrwsGetConnectionTrainAlternativesResult(CrwsGetConnectionTrainAlternativesParam param, TaskErrors.ITaskError error, CrwsConnectionTrainAlternativesInfo info)
        {
            super(param, error);

            this.info = info;
        }

        public CrwsGetConnectionTrainAlternativesResult(CrwsGetConnectionTrainAlternativesParam param, JSONObject jsonObject) throws JSONException
        {
            super(param, jsonObject);

            if(isValidResult())
                info = new CrwsConnectionTrainAlternativesInfo(jsonObject);
            else
                info = null;
        }

        public CrwsGetConnectionTrainAlternativesResult(ApiDataIO.ApiDataInput input)
        {
            super(input);

            if(isValidResult())
                this.info = input.readObject(CrwsConnectionTrainAlternativesInfo.CREATOR);
            else
                this.info = null;
        }

        @Override
        public void save(ApiDataIO.ApiDataOutput output, int flags)
        {
            super.save(output, flags);

            if(isValidResult())
                output.write(this.info, flags);
        }

        public static final ApiBase.ApiCreator<CrwsGetConnectionTrainAlternativesResult> CREATOR = new ApiBase.ApiCreator<CrwsGetConnectionTrainAlternativesResult>()
        {
            @Override
            public CrwsGetConnectionTrainAlternativesResult create(ApiDataIO.ApiDataInput input)
            {
                return new CrwsGetConnectionTrainAlternativesResult(input);
            }

            @Override
            public CrwsGetConnectionTrainAlternativesResult[] newArray(int size)
            {
                return new CrwsGetConnectionTrainAlternativesResult[size];
            }
        };

        public CrwsConnectionTrainAlternativesInfo getTrainInfo()
        {
            return info;
        }

        /**
         * Resolves two levels of selection: the holder's selectedTrainIndex picks thisTrain or an
         * alternative, then that leg's own selection picks its train data. Right after JSON
         * parsing thisTrain is null, so with index 0 this fails until setThisTrain is called.
         */
        @Override
        public CrwsTrains.CrwsTrainDataInfo getInfo()
        {
            return info.getCurrentTrain().getTrainData();
        }

        @Override
        public int getFrom()
        {
            return info.getCurrentTrain().getFrom();
        }

        @Override
        public int getTo()
        {
            return info.getCurrentTrain().getTo();
        }

        @Override
        public ImmutableList<CrwsTrains.CrwsLegend> getFirstConnLegends()
        {
            return getInfo().getLegends();
        }

        /**
         * Map display needs valid coordinates on both the first and the last stop of the selected
         * train's route; stops in between are not checked.
         */
        @Override
        public boolean canShowOnMap()
        {
            CrwsTrains.CrwsTrainDataInfo trainDataInfo = getInfo();
            return trainDataInfo.getRoute().get(0).getStation().getCoor().isValid() &&
                    trainDataInfo.getRoute().get(trainDataInfo.getRoute().size() - 1).getStation().getCoor().isValid();
        }

        /**
         * The single wrapper delegates to this result at call time, so a later change of selection
         * in info is visible through it. Its getLinkDist is fixed at 0 and its link description at
         * "".
         */
        @Override
        public ImmutableList<CrwsTrains.ICrwsTripForMap> getTripsForMap()
        {
            if(tripsForMap == null)
            {
                tripsForMap = ImmutableList.<CrwsTrains.ICrwsTripForMap>of(new CrwsTrains.ICrwsTripForMap()

                {
                    @Override
                    public CrwsTrains.CrwsTrainDataInfo getTrip()
                    {
                        return CrwsGetConnectionTrainAlternativesResult.this.getInfo();
                    }

                    @Override
                    public int getFrom()
                    {
                        return CrwsGetConnectionTrainAlternativesResult.this.getFrom();
                    }

                    @Override
                    public int getTo()
                    {
                        return CrwsGetConnectionTrainAlternativesResult.this.getTo();
                    }

                    @Override
                    public int getLinkDist()
                    {
                        return 0;
                    }

                    @Override
                    public String getDelayQuery()
                    {
                        return CrwsGetConnectionTrainAlternativesResult.this.getParam().getDelayQuery();
                    }

                    @Override
                    public String getFormattedLinkDesc()
                    {
                        return "";
                    }
                });
            }

            return tripsForMap;
        }

        @Nullable
        @Override
        public CrwsConnections.CrwsConnectionInfo getConnection() {
        	return null;
        }
    }

    /**
     * Holds the leg whose alternatives were loaded (thisTrain), the alternatives themselves and a
     * selected index. Unlike the model classes above it is changed through setters.
     */
    public static class CrwsConnectionTrainAlternativesInfo extends ApiBase.ApiParcelable
    {
        private CrwsConnectionTrainInfo thisTrain;
        private ImmutableList<CrwsConnectionTrainInfo> nextTrains;
        private ImmutableList<CrwsConnectionTrainInfo> prevTrains;

        /**
         * Same sign rule as a leg's selection: 0 for thisTrain, -k for prevTrains entry k, +k for
         * nextTrains entry k.
         */
        private int selectedTrainIndex = 0;

        public CrwsConnectionTrainAlternativesInfo(CrwsConnectionTrainInfo thisTrain, ImmutableList<CrwsConnectionTrainInfo> nextTrains, ImmutableList<CrwsConnectionTrainInfo> prevTrains)
        {
            this.thisTrain = thisTrain;
            this.nextTrains = nextTrains;
            this.prevTrains = prevTrains;
        }

        public CrwsConnectionTrainAlternativesInfo(JSONObject jsonObject) throws JSONException
        {
            JSONObject data = JsonUtils.optJSONObject(jsonObject, "data");

            // The reply does not include the leg itself, so thisTrain starts null and has to be
            // supplied through setThisTrain.
            this.thisTrain = null;

            ImmutableList.Builder<CrwsConnectionTrainInfo> nextTrainsBuilder = new ImmutableList.Builder<>();
            JSONArray nextTrainsArray = JsonUtils.optJSONArray(data, "next");
            for(int i = 0; i < nextTrainsArray.length(); i++)
                nextTrainsBuilder.add(new CrwsConnectionTrainInfo(nextTrainsArray.getJSONObject(i), true));
            this.nextTrains = nextTrainsBuilder.build();

            ImmutableList.Builder<CrwsConnectionTrainInfo> prevTrainsBuilder = new ImmutableList.Builder<>();
            JSONArray prevTrainsArray = JsonUtils.optJSONArray(data, "prev");
            for(int i = 0; i < prevTrainsArray.length(); i++)
                prevTrainsBuilder.add(new CrwsConnectionTrainInfo(prevTrainsArray.getJSONObject(i), true));
            this.prevTrains = prevTrainsBuilder.build();
        }

        /**
         * Reads in save's order; thisTrain goes through readObject, not readOptObject.
         */
        public CrwsConnectionTrainAlternativesInfo(ApiDataIO.ApiDataInput input)
        {
            this.thisTrain = input.readObject(CrwsConnectionTrainInfo.CREATOR);
            this.nextTrains = input.readImmutableList(CrwsConnectionTrainInfo.CREATOR);
            this.prevTrains = input.readImmutableList(CrwsConnectionTrainInfo.CREATOR);
            this.selectedTrainIndex = input.readInt();
        }

        @Override
        public void save(ApiDataIO.ApiDataOutput output, int flags)
        {
            output.write(this.thisTrain, flags);
            output.write(this.nextTrains, flags);
            output.write(this.prevTrains, flags);
            output.write(this.selectedTrainIndex);
        }

        public static final ApiBase.ApiCreator<CrwsConnectionTrainAlternativesInfo> CREATOR = new ApiBase.ApiCreator<CrwsConnectionTrainAlternativesInfo>()
        {
            @Override
            public CrwsConnectionTrainAlternativesInfo create(ApiDataIO.ApiDataInput input)
            {
                return new CrwsConnectionTrainAlternativesInfo(input);
            }

            @Override
            public CrwsConnectionTrainAlternativesInfo[] newArray(int size)
            {
                return new CrwsConnectionTrainAlternativesInfo[size];
            }
        };

        public void setThisTrain(CrwsConnectionTrainInfo thisTrain) {
            this.thisTrain = thisTrain;
        }

        public void setNextTrains(ImmutableList<CrwsConnectionTrainInfo> nextTrains) {
            this.nextTrains = nextTrains;
        }

        public void setPrevTrains(ImmutableList<CrwsConnectionTrainInfo> prevTrains) {
            this.prevTrains = prevTrains;
        }

        public void setSelectedTrainIndex(int selectedTrainIndex) {
            this.selectedTrainIndex = selectedTrainIndex;
        }

        public CrwsConnectionTrainInfo getThisTrain()
        {
            return thisTrain;
        }

        public ImmutableList<CrwsConnectionTrainInfo> getNextTrains() {
            return nextTrains;
        }

        public ImmutableList<CrwsConnectionTrainInfo> getPrevTrains() {
            return prevTrains;
        }

        public int getSelectedTrainIndex() {
            return selectedTrainIndex;
        }

        /**
         * Has no empty-list fallback, unlike the leg's getCurrentTrain(): index -1 with no
         * previous trains throws, and index 0 returns thisTrain even when it is null.
         */
        public CrwsConnectionTrainInfo getCurrentTrain()
        {
            if( selectedTrainIndex < 0 ) return prevTrains.get( Math.abs(selectedTrainIndex) - 1);
            else if( selectedTrainIndex > 0 ) return nextTrains.get( selectedTrainIndex-1);
            else return thisTrain;
        }
    }

    /**
     * Loads full details of one leg, addressed by combId/connections/handle/connId/index.
     * withCoors picks a detail mask with or without coordinates.
     */
    public static class CrwsGetConnectionTrainParam extends CrwsBase.CrwsParam implements CrwsTrains.ICrwsGetJourneyForMapParam, CrwsTrains.ICrwsGetTripDetailParam
    {
        private final String combId;
        private final int handle;
        private final int connId;
        private final int index;
        private final String delayQuery;
        private final boolean withCoors;
        private final boolean canShowIdsLine;

        public CrwsGetConnectionTrainParam(String combId, int handle, int connId, int index, String delayQuery, boolean withCoors, boolean canShowIdsLine)
        {
            this.combId = combId;
            this.handle = handle;
            this.connId = connId;
            this.index = index;
            this.delayQuery = delayQuery;
            this.withCoors = withCoors;
            this.canShowIdsLine = canShowIdsLine;
        }

        public CrwsGetConnectionTrainParam(ApiDataIO.ApiDataInput input)
        {
            this.combId = input.readString();
            this.handle = input.readInt();
            this.connId = input.readInt();
            this.index = input.readInt();
            this.delayQuery = input.readString();
            this.withCoors = input.readBoolean();
            this.canShowIdsLine = input.readBoolean();
        }

        @Override
        public void save(ApiDataIO.ApiDataOutput output, int flags)
        {
            output.write(this.combId);
            output.write(this.handle);
            output.write(this.connId);
            output.write(this.index);
            output.write(this.delayQuery);
            output.write(this.withCoors);
            output.write(this.canShowIdsLine);
        }

        public static final ApiBase.ApiCreator<CrwsGetConnectionTrainParam> CREATOR = new ApiBase.ApiCreator<CrwsGetConnectionTrainParam>()
        {
            @Override
            public CrwsGetConnectionTrainParam create(ApiDataIO.ApiDataInput input)
            {
                return new CrwsGetConnectionTrainParam(input);
            }

            @Override
            public CrwsGetConnectionTrainParam[] newArray(int size)
            {
                return new CrwsGetConnectionTrainParam[size];
            }
        };

        @Override
        public String getCombId()
        {
            return combId;
        }

        public int getHandle()
        {
            return handle;
        }

        public int getConnId()
        {
            return connId;
        }

        public int getIndex()
        {
            return index;
        }

        @Override
        public String getDelayQuery(){ return delayQuery; }

        public boolean getWithCoors()
        {
            return withCoors;
        }

        public boolean isCanShowIdsLine() {
            return canShowIdsLine;
        }

        /**
         * Folds all seven fields with multiplier 29, the same fields equals compares.
         */
        @Override
        public int hashCode() {
            int hash = 17;
            hash = hash * 29 + EqualsUtils.hashCodeCheckNull(combId);
            hash = hash * 29 + handle;
            hash = hash * 29 + connId;
            hash = hash * 29 + index;
            hash = hash * 29 + EqualsUtils.hashCodeCheckNull(delayQuery);
            hash = hash * 29 + (withCoors ? 1 : 0);
            hash = hash * 29 + (canShowIdsLine ? 1 : 0);
            return hash;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o)
                return true;

            if(!(o instanceof CrwsGetConnectionTrainParam))
                return false;

            CrwsGetConnectionTrainParam param = (CrwsGetConnectionTrainParam)o;

            return param != null &&
                    EqualsUtils.equalsCheckNull(this.combId, param.combId) &&
                    this.handle == param.handle &&
                    this.connId == param.connId &&
                    this.index == param.index &&
                    EqualsUtils.equalsCheckNull(this.delayQuery, param.delayQuery) &&
                    this.withCoors == param.withCoors &&
                    this.canShowIdsLine == param.canShowIdsLine;
        }

        @Override
        protected void addPathSegments(CrwsContext crwsTaskInfo, TaskInterfaces.ITask task1Info, List<String> pathSegments)
        {
            pathSegments.add(combId);
            pathSegments.add("connections");
            pathSegments.add(String.valueOf(handle));
            pathSegments.add(String.valueOf(connId));
            pathSegments.add(String.valueOf(index));
        }

        @Override
        protected void addQueryParams(CrwsContext crwsTaskInfo, TaskInterfaces.ITask task1Info, Map<String, String> queryParams)
        {
            // remMask is sent only with canShowIdsLine, while one of two ttDetails masks is always
            // sent, chosen by withCoors.
            if(canShowIdsLine)
                queryParams.put("remMask", String.valueOf(586239));
            if(withCoors)
                queryParams.put("ttDetails", String.valueOf(864691128457273633L));
            else
                queryParams.put("ttDetails", String.valueOf(9007336693702691L));
        }

        @Override
        protected CrwsGetConnectionTrainResult createResult(CrwsContext crwsTaskInfo, TaskInterfaces.ITask task1Info, JSONObject jsonObject) throws JSONException
        {
            return new CrwsGetConnectionTrainResult(this, jsonObject);
        }

        @Override
        public CrwsGetConnectionTrainResult createErrorResult(CrwsContext crwsTaskInfo, TaskInterfaces.ITask task1Info, TaskErrors.ITaskError error)
        {
            return new CrwsGetConnectionTrainResult(this, error, null);
        }

        @Override
        public CrwsGetConnectionTrainParam cloneWithCoors(boolean withCoors)
        {
            return new CrwsGetConnectionTrainParam(combId, handle, connId, index, delayQuery, withCoors, canShowIdsLine);
        }

        @Override
        public boolean getIsArr() {
            return false;
        }
    }

    /**
     * Holds the legs returned in the reply's data array; every map and detail getter reads only
     * the first of them.
     */
    public static class CrwsGetConnectionTrainResult extends CrwsBase.CrwsResult<CrwsGetConnectionTrainParam> implements CrwsTrains.ICrwsGetJourneyForMapResult, CrwsTrains.ICrwsGetTripDetailResult
    {
        private ImmutableList<CrwsTrains.ICrwsTripForMap> tripsForMap;
        private final ImmutableList<CrwsConnectionTrainInfo> infos;

        public CrwsGetConnectionTrainResult(CrwsGetConnectionTrainParam param, TaskErrors.ITaskError error, ImmutableList<CrwsConnectionTrainInfo> infos)
        {
            super(param, error);

            this.infos = infos;
        }

        /**
         * Each element of data is parsed as a detailed leg, so its alternatives and route dates
         * are handled as in the leg's JSON constructor.
         */
        public CrwsGetConnectionTrainResult(CrwsGetConnectionTrainParam param, JSONObject jsonObject) throws JSONException
        {
            super(param, jsonObject);

            if(isValidResult())
            {
                ImmutableList.Builder<CrwsConnectionTrainInfo> infosBuilder = new ImmutableList.Builder<>();
                JSONArray infosArray = JsonUtils.optJSONArray(jsonObject, "data");
                for(int i = 0; i < infosArray.length(); i++)
                    infosBuilder.add(new CrwsConnectionTrainInfo(infosArray.getJSONObject(i), true));
                infos = infosBuilder.build();
            }
            else
                infos = null;
        }

        public CrwsGetConnectionTrainResult(ApiDataIO.ApiDataInput input)
        {
            super(input);

            if(isValidResult())
                this.infos = input.readImmutableList(CrwsConnectionTrainInfo.CREATOR);
            else
                this.infos = null;
        }

        @Override
        public void save(ApiDataIO.ApiDataOutput output, int flags)
        {
            super.save(output, flags);

            if(isValidResult())
                output.write(this.infos, flags);
        }

        public static final ApiBase.ApiCreator<CrwsGetConnectionTrainResult> CREATOR = new ApiBase.ApiCreator<CrwsGetConnectionTrainResult>()
        {
            @Override
            public CrwsGetConnectionTrainResult create(ApiDataIO.ApiDataInput input)
            {
                return new CrwsGetConnectionTrainResult(input);
            }

            @Override
            public CrwsGetConnectionTrainResult[] newArray(int size)
            {
                return new CrwsGetConnectionTrainResult[size];
            }
        };

        public ImmutableList<CrwsConnectionTrainInfo> getInfos()
        {
            return infos;
        }

        /**
         * Uses infos.get(0), so an empty data array makes this and getFrom and getTo fail.
         */
        @Override
        public CrwsTrains.CrwsTrainDataInfo getInfo()
        {
            return infos.get(0).getTrainData();
        }

        @Override
        public int getFrom()
        {
            return infos.get(0).getFrom();
        }

        @Override
        public int getTo()
        {
            return infos.get(0).getTo();
        }

        @Override
        public ImmutableList<CrwsTrains.CrwsLegend> getFirstConnLegends()
        {
            return getInfo().getLegends();
        }

        @Override
        public boolean canShowOnMap()
        {
            return getInfo().getRoute().get(0).getStation().getCoor().isValid() &&
                    getInfo().getRoute().get(getInfo().getRoute().size() - 1).getStation().getCoor().isValid();
        }

        /**
         * Checks the stops at the two given route indices of the first leg instead of the route's
         * ends; an index outside the route fails.
         */
        public boolean canShowOnMap(int fromIndex, int toIndex)
        {
            return getInfo().getRoute().get(fromIndex).getStation().getCoor().isValid() &&
                    getInfo().getRoute().get(toIndex).getStation().getCoor().isValid();
        }

        /**
         * Built once and cached; the wrapper delegates to this result, with link distance 0 and an
         * empty link description.
         */
        @Override
        public ImmutableList<CrwsTrains.ICrwsTripForMap> getTripsForMap()
        {
            if(tripsForMap == null)
            {
                tripsForMap = ImmutableList.<CrwsTrains.ICrwsTripForMap>of(new CrwsTrains.ICrwsTripForMap()
                {
                    @Override
                    public CrwsTrains.CrwsTrainDataInfo getTrip()
                    {
                        return CrwsGetConnectionTrainResult.this.getInfo();
                    }

                    @Override
                    public int getFrom()
                    {
                        return CrwsGetConnectionTrainResult.this.getFrom();
                    }

                    @Override
                    public int getTo()
                    {
                        return CrwsGetConnectionTrainResult.this.getTo();
                    }

                    @Override
                    public String getDelayQuery()
                    {
                        return CrwsGetConnectionTrainResult.this.getParam().getDelayQuery();
                    }

                    @Override
                    public String getFormattedLinkDesc()
                    {
                        return "";
                    }

                    @Override
                    public int getLinkDist()
                    {
                        return 0;
                    }
                });
            }

            return tripsForMap;
        }

        @Override
        public CrwsConnections.CrwsConnectionInfo getConnection() {
            return null;
        }
    }

    /**
     * Fetches one connection together with price offers, POSTing either a caller-supplied price
     * request or a default one. When the request's priceDetails has bit 0x200 set, it uses a
     * dedicated shared HTTP client.
     */
    public static class CrwsGetConnectionWithPriceRequestParam extends CrwsBase.CrwsParam implements CrwsTrains.ICrwsGetJourneyForMapParam
    {
        /**
         * Shared by all instances, created lazily under the class lock in getClient and never
         * replaced afterwards.
         */
        private static r7.i_2 httpClientForBaseOffers;

        private final String combId;
        private final int handle;
        private final int connId;
        private final boolean isArr;
        private final boolean withCoors;
        /**
         * A whole JSON object in text form, with priceRequestInfo at its top level. getPostContent
         * sends it as the body, and getPriceDetailsFlag reads priceDetails out of it.
         */
        private final String priceRequestInfo;
        private final boolean canShowIdsLine;

        public CrwsGetConnectionWithPriceRequestParam(String combId, int handle, int connId, boolean isArr, boolean withCoors, String priceRequestInfo, boolean canShowIdsLine)
        {
            this.combId = combId;
            this.handle = handle;
            this.connId = connId;
            this.isArr = isArr;
            this.withCoors = withCoors;
            this.priceRequestInfo = priceRequestInfo;
            this.canShowIdsLine = canShowIdsLine;
        }

        public CrwsGetConnectionWithPriceRequestParam(ApiDataIO.ApiDataInput input)
        {
            this.combId = input.readString();
            this.handle = input.readInt();
            this.connId = input.readInt();
            this.isArr = input.readBoolean();
            this.withCoors = input.readBoolean();
            this.priceRequestInfo = input.readString();
            this.canShowIdsLine = input.readBoolean();
        }

        @Override
        public void save(ApiDataIO.ApiDataOutput output, int flags)
        {
            output.write(this.combId);
            output.write(this.handle);
            output.write(this.connId);
            output.write(this.isArr);
            output.write(this.withCoors);
            output.write(this.priceRequestInfo);
            output.write(this.canShowIdsLine);
        }

        public static final ApiBase.ApiCreator<CrwsGetConnectionWithPriceRequestParam> CREATOR = new ApiBase.ApiCreator<CrwsGetConnectionWithPriceRequestParam>()
        {
            @Override
            public CrwsGetConnectionWithPriceRequestParam create(ApiDataIO.ApiDataInput input)
            {
                return new CrwsGetConnectionWithPriceRequestParam(input);
            }

            @Override
            public CrwsGetConnectionWithPriceRequestParam[] newArray(int size)
            {
                return new CrwsGetConnectionWithPriceRequestParam[size];
            }
        };

        @Override
        protected void addPathSegments(CrwsContext crwsTaskInfo, TaskInterfaces.ITask task1Info, List<String> pathSegments)
        {
            pathSegments.add(combId);
            pathSegments.add("connections");
            pathSegments.add(String.valueOf(handle));
            pathSegments.add(String.valueOf(connId));
        }

        @Override
        protected void addQueryParams(CrwsContext crwsTaskInfo, TaskInterfaces.ITask task1Info, Map<String, String> queryParams)
        {
            int remarkMask = this.canShowIdsLine ? 17391616 : 16867328;
            // canShowIdsLine picks between the same two remark masks the search uses; withCoors
            // picks the ttDetails mask.
            queryParams.put("remMask", String.valueOf(remarkMask));
            if(withCoors)
                queryParams.put("ttDetails", String.valueOf(864691128457273633L));
            else
                queryParams.put("ttDetails", String.valueOf(9007749030287393L));
        }

        @Override
        public JSONObject getPostContent(TaskContext crwsService, TaskInterfaces.ITask taskInfo) throws JSONException
        {
            // a given price request is sent as it is, otherwise a default one is created
            if (this.priceRequestInfo != null)
            {
                // The stored text is parsed as the whole body, so malformed text throws
                // JSONException to the caller instead of falling back to the default body.
                return new JSONObject(this.priceRequestInfo);
            }
            else
            {
                // The default body holds priceDetails 416 and a client info built from a fixed
                // user id string.
                JSONObject obj = new JSONObject();
                JSONObject priceRequestInfo = new JSONObject();

                priceRequestInfo.put("priceDetails", 416);
                CrwsConnections.CrwsClientInfo clientInfo = new CrwsClientInfo("YOUR_ESHOP_USER_ID");
                priceRequestInfo.put("clientInfo", clientInfo.createJSON());

                obj.put("priceRequestInfo", priceRequestInfo);

                return obj;
            }
        }

        /**
         * Requests whose priceDetails has bit 0x200 share one client built with getTimeout() for
         * both timeout arguments. All other requests get the base class's client, and the timeout
         * argument is passed on only in that case.
         */
        @Override
        public r7.i_2 getClient(TaskContext crwsService, TaskInterfaces.ITask taskInfo, int timeout)
        {
            // The class lock covers both the lazy creation and the base-class call, so concurrent
            // callers never build two shared clients, but they also wait for each other here.
            synchronized (CrwsGetConnectionWithPriceRequestParam.class)
            {
                // Example: priceDetails 512 has bit 0x200 set and uses the shared client, while
                // 416 (0x1A0) and a null priceRequestInfo, which reads as 0, do not.
                if((this.getPriceDetailsFlag() & 0x200) != 0)
                {
                    if(httpClientForBaseOffers == null)
                        httpClientForBaseOffers = HttpClients.createHttpClient(getTimeout(), getTimeout());

                    return httpClientForBaseOffers;
                }

                return super.getClient(crwsService, taskInfo, timeout);
            }
        }

        @Override
        protected CrwsGetConnectionWithPriceRequestResult createResult(CrwsContext crwsTaskInfo, TaskInterfaces.ITask task1Info, JSONObject jsonObject) throws JSONException
        {
            return new CrwsGetConnectionWithPriceRequestResult(this, jsonObject);
        }

        @Override
        public CrwsGetConnectionWithPriceRequestResult createErrorResult(CrwsContext crwsTaskInfo, TaskInterfaces.ITask task1Info, TaskErrors.ITaskError error)
        {
            return new CrwsGetConnectionWithPriceRequestResult( this, error, null );
        }

        @Override
        public String getCombId()
        {
            return combId;
        }

        public int getHandle()
        {
            return handle;
        }

        public int getConnId()
        {
            return connId;
        }

        @Override
        public boolean getIsArr()
        {
            return isArr;
        }

        public boolean isWithCoors()
        {
            return withCoors;
        }

        public boolean isCanShowIdsLine() {
            return canShowIdsLine;
        }

        /**
         * Returns priceRequestInfo.priceDetails from the stored JSON text, or 0 when the text is
         * null, malformed, or lacks either key. {"priceRequestInfo":{"priceDetails":512}} gives
         * 512.
         */
        public int getPriceDetailsFlag()
        {
            int priceDetails = 0;
            try
            {
                if (priceRequestInfo != null) {
                    JSONObject obj = new JSONObject(priceRequestInfo);
                    JSONObject priceRequestInfo = obj.getJSONObject("priceRequestInfo");
                    priceDetails = priceRequestInfo.getInt("priceDetails");
                }
            }
            catch (JSONException ignored) {}

            return priceDetails;
        }

        /**
         * Uses getClass equality, so a subclass instance never equals this class. priceRequestInfo
         * and canShowIdsLine are not compared, so params differing only in those are equal and
         * hash alike.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            CrwsGetConnectionWithPriceRequestParam that = (CrwsGetConnectionWithPriceRequestParam) o;

            if (handle != that.handle) return false;
            if (connId != that.connId) return false;
            if (isArr != that.isArr) return false;
            if (withCoors != that.withCoors) return false;
            return combId != null ? combId.equals(that.combId) : that.combId == null;
        }

        /**
         * Uses multiplier 31 over combId, handle, connId, isArr and withCoors, matching the fields
         * equals compares.
         */
        @Override
        public int hashCode() {
            int result = combId != null ? combId.hashCode() : 0;
            result = 31 * result + handle;
            result = 31 * result + connId;
            result = 31 * result + (isArr ? 1 : 0);
            result = 31 * result + (withCoors ? 1 : 0);
            return result;
        }

        @Override
        public String getHttpMethod() {
            return "POST";
        }

        /**
         * Copies every other field and replaces the price request text, which also changes which
         * HTTP client getClient picks.
         */
        public CrwsConnections.CrwsGetConnectionWithPriceRequestParam cloneWithPriceRequestInfo(String priceRequestInfo) {
            return new CrwsConnections.CrwsGetConnectionWithPriceRequestParam(combId, handle, connId, isArr, withCoors, priceRequestInfo, canShowIdsLine);
        }

        public String getPriceRequestInfo() {
            return priceRequestInfo;
        }
    }

    /**
     * Holds the priced connection for a valid reply and null otherwise.
     */
    public static class CrwsGetConnectionWithPriceRequestResult extends CrwsBase.CrwsResult<CrwsGetConnectionWithPriceRequestParam>
    {
        private final CrwsConnectionInfo info;

        public CrwsGetConnectionWithPriceRequestResult(CrwsGetConnectionWithPriceRequestParam param, TaskErrors.ITaskError error, CrwsConnectionInfo info)
        {
            super(param, error);

            this.info = info;
        }

        public CrwsGetConnectionWithPriceRequestResult(CrwsGetConnectionWithPriceRequestParam param, JSONObject jsonObject) throws JSONException
        {
            super(param, jsonObject);

            // Parsed with fillLegends true, so the connection's legends are collected from its
            // legs.
            if(isValidResult())
                info = new CrwsConnectionInfo(jsonObject,true);
            else
                info = null;
        }

        public CrwsGetConnectionWithPriceRequestResult(ApiDataIO.ApiDataInput input)
        {
            super(input);

            if(isValidResult())
                this.info = input.readObject(CrwsConnectionInfo.CREATOR);
            else
                this.info = null;
        }

        @Override
        public void save(ApiDataIO.ApiDataOutput output, int flags)
        {
            super.save(output, flags);

            if(isValidResult())
                output.write(this.info, flags);
        }

        public static final ApiBase.ApiCreator<CrwsGetConnectionWithPriceRequestResult> CREATOR = new ApiBase.ApiCreator<CrwsGetConnectionWithPriceRequestResult>()
        {
            @Override
            public CrwsGetConnectionWithPriceRequestResult create(ApiDataIO.ApiDataInput input)
            {
                return new CrwsGetConnectionWithPriceRequestResult(input);
            }

            @Override
            public CrwsGetConnectionWithPriceRequestResult[] newArray(int size)
            {
                return new CrwsGetConnectionWithPriceRequestResult[size];
            }
        };

        public CrwsConnectionInfo getInfo()
        {
            return info;
        }
    }

    /**
     * Loads one whole connection, addressed by combId/connections/handle/connId, with the
     * coordinate mask chosen by withCoors.
     */
    public static class CrwsGetConnectionParam extends CrwsBase.CrwsParam implements CrwsTrains.ICrwsGetJourneyForMapParam
    {
        private final String combId;
        private final int handle;
        private final int connId;
        private final boolean isArr;
        private final boolean withCoors;
        private final boolean canShowIdsLine;

        public CrwsGetConnectionParam(String combId, int handle, int connId, boolean isArr, boolean withCoors, boolean canShowIdsLine)
        {
            this.combId = combId;
            this.handle = handle;
            this.connId = connId;
            this.isArr = isArr;
            this.withCoors = withCoors;
            this.canShowIdsLine = canShowIdsLine;
        }

        public CrwsGetConnectionParam(ApiDataIO.ApiDataInput input)
        {
            this.combId = input.readString();
            this.handle = input.readInt();
            this.connId = input.readInt();
            this.isArr = input.readBoolean();
            this.withCoors = input.readBoolean();
            this.canShowIdsLine = input.readBoolean();
        }

        @Override
        public void save(ApiDataIO.ApiDataOutput output, int flags)
        {
            output.write(this.combId);
            output.write(this.handle);
            output.write(this.connId);
            output.write(this.isArr);
            output.write(this.withCoors);
            output.write(this.canShowIdsLine);
        }

        public static final ApiBase.ApiCreator<CrwsGetConnectionParam> CREATOR = new ApiBase.ApiCreator<CrwsGetConnectionParam>()
        {
            @Override
            public CrwsGetConnectionParam create(ApiDataIO.ApiDataInput input)
            {
                return new CrwsGetConnectionParam(input);
            }

            @Override
            public CrwsGetConnectionParam[] newArray(int size)
            {
                return new CrwsGetConnectionParam[size];
            }
        };

        @Override
        protected void addPathSegments(CrwsContext crwsTaskInfo, TaskInterfaces.ITask task1Info, List<String> pathSegments)
        {
            pathSegments.add(combId);
            pathSegments.add("connections");
            pathSegments.add(String.valueOf(handle));
            pathSegments.add(String.valueOf(connId));
        }

        @Override
        protected void addQueryParams(CrwsContext crwsTaskInfo, TaskInterfaces.ITask task1Info, Map<String, String> queryParams)
        {
            // withCoors overrides the remark choice: withCoors true sends 524288 whatever
            // canShowIdsLine is, while otherwise canShowIdsLine picks 548864 or 24576.
            int remarkMask = this.canShowIdsLine ? 548864 : 24576;
            queryParams.put("remMask", String.valueOf(this.withCoors ? 524288 : remarkMask));
            if(withCoors)
                queryParams.put("ttDetails", String.valueOf(864691128457273633L));
            else
                queryParams.put("ttDetails", String.valueOf(9007749030287393L));
        }

        @Override
        protected CrwsGetConnectionResult createResult(CrwsContext crwsTaskInfo, TaskInterfaces.ITask task1Info, JSONObject jsonObject) throws JSONException
        {
            return new CrwsGetConnectionResult(this, jsonObject);
        }

        @Override
        public CrwsGetConnectionResult createErrorResult(CrwsContext crwsTaskInfo, TaskInterfaces.ITask task1Info, TaskErrors.ITaskError error)
        {
            return new CrwsGetConnectionResult(this, error, null);
        }

        @Override
        public String getCombId()
        {
            return combId;
        }

        public int getHandle()
        {
            return handle;
        }

        public int getConnId()
        {
            return connId;
        }

        @Override
        public boolean getIsArr()
        {
            return isArr;
        }

        public boolean getWithCoors()
        {
            return withCoors;
        }

        public boolean isCanShowIdsLine() {
            return canShowIdsLine;
        }

        /**
         * Folds all six fields with multiplier 29, the same fields equals compares.
         */
        @Override
        public int hashCode() {
            int hash = 17;
            hash = hash * 29 + EqualsUtils.hashCodeCheckNull(combId);
            hash = hash * 29 + handle;
            hash = hash * 29 + connId;
            hash = hash * 29 + (isArr ? 1 : 0 );
            hash = hash * 29 + (withCoors ? 1 : 0 );
            hash = hash * 29 + (canShowIdsLine ? 1 : 0 );
            return hash;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o)
                return true;

            if(!(o instanceof CrwsGetConnectionParam))
                return false;

            CrwsGetConnectionParam param = (CrwsGetConnectionParam)o;

            return param != null &&
                    EqualsUtils.equalsCheckNull(this.combId, param.combId) &&
                    this.handle == param.handle &&
                    this.connId == param.connId &&
                    this.isArr == param.isArr &&
                    this.withCoors == param.withCoors &&
                    this.canShowIdsLine == param.canShowIdsLine;
        }
    }

    /**
     * Holds the connection for a valid reply; its legs double as the trips drawn on the map.
     */
    public static class CrwsGetConnectionResult extends CrwsBase.CrwsResult<CrwsGetConnectionParam> implements CrwsTrains.ICrwsGetJourneyForMapResult
    {
        private final CrwsConnectionInfo info;
        private ImmutableList<CrwsTrains.ICrwsTripForMap> tripsForMap;

        public CrwsGetConnectionResult(CrwsGetConnectionParam param, TaskErrors.ITaskError error, CrwsConnectionInfo info)
        {
            super(param, error);

            this.info = info;
        }

        public CrwsGetConnectionResult(CrwsGetConnectionParam param, JSONObject jsonObject) throws JSONException
        {
            super(param, jsonObject);

            if(isValidResult())
                info = new CrwsConnectionInfo(jsonObject,true);
            else
                info = null;
        }

        public CrwsGetConnectionResult(ApiDataIO.ApiDataInput input)
        {
            super(input);

            if(isValidResult())
                this.info = input.readObject(CrwsConnectionInfo.CREATOR);
            else
                this.info = null;
        }

        @Override
        public void save(ApiDataIO.ApiDataOutput output, int flags)
        {
            super.save(output, flags);

            if(isValidResult())
                output.write(this.info, flags);
        }

        public static final ApiBase.ApiCreator<CrwsGetConnectionResult> CREATOR = new ApiBase.ApiCreator<CrwsGetConnectionResult>()
        {
            @Override
            public CrwsGetConnectionResult create(ApiDataIO.ApiDataInput input)
            {
                return new CrwsGetConnectionResult(input);
            }

            @Override
            public CrwsGetConnectionResult[] newArray(int size)
            {
                return new CrwsGetConnectionResult[size];
            }
        };

        public CrwsConnectionInfo getInfo()
        {
            return info;
        }

        @Override
        public ImmutableList<CrwsTrains.CrwsLegend> getFirstConnLegends()
        {
            // info is null for error results, so this and the other map getters must only be
            // called for valid results.
            return info.getLegends();
        }

        /**
         * Every leg must have valid coordinates at both its from and its to stop, read from the
         * selected alternative; one missing coordinate blocks the whole map.
         */
        @Override
        public boolean canShowOnMap()
        {
            for(CrwsConnectionTrainInfo trainInfo : info.getTrains())
                if(!trainInfo.getTrainData().getRoute().get(trainInfo.getFrom()).getStation().getCoor().isValid() || !trainInfo.getTrainData().getRoute().get(trainInfo.getTo()).getStation().getCoor().isValid())
                    return false;

            return true;
        }

        /**
         * Each leg is itself an ICrwsTripForMap, so the cached list holds the leg objects and
         * later selection changes show through them.
         */
        @Override
        public ImmutableList<CrwsTrains.ICrwsTripForMap> getTripsForMap()
        {
            if(tripsForMap == null)
            {
                ImmutableList.Builder<CrwsTrains.ICrwsTripForMap> tripsForMapBuilder = ImmutableList.builder();
                for(CrwsConnectionTrainInfo train : info.getTrains())
                    tripsForMapBuilder.add(train);

                tripsForMap = tripsForMapBuilder.build();
            }

            return tripsForMap;
        }

        @Nullable
        @Override
        public CrwsConnections.CrwsConnectionInfo getConnection() {
        	return info;
        }
    }

    /**
     * Fetches connections relative to a known one: a refreshed copy, an earlier page or a later
     * page, depending on mode. It POSTs to combId/connections/handle with the fixed price request
     * body.
     */
    public static class CrwsGetConnectionsPageParam extends CrwsBase.CrwsParam
    {
        /**
         * The mode decides the extra query key: MODE_UPDATE sends listedConnCount 1, while
         * MODE_SEARCH_PREV and MODE_SEARCH_NEXT send prevConn true or false.
         */
        public static final int MODE_UPDATE = 0;
        public static final int MODE_SEARCH_PREV = 1;
        public static final int MODE_SEARCH_NEXT = 2;

        private final String combId;
        private final int handle;
        private final int connId;
        private final int mode;
        private final int maxCount;
        private final boolean canShowIdsLine;
        /**
         * Not saved and not part of equals or hashCode; it only affects the user description sent
         * with the request.
         */
        private boolean forFavoriteSearch;

        public CrwsGetConnectionsPageParam(String combId, int handle, int connId, int mode, int maxCount, boolean canShowIdsLine)
        {
            this.combId = combId;
            this.handle = handle;
            this.connId = connId;
            this.mode = mode;
            this.maxCount = maxCount;
            this.canShowIdsLine = canShowIdsLine;
        }

        public CrwsGetConnectionsPageParam(ApiDataIO.ApiDataInput input)
        {
            this.combId = input.readString();
            this.handle = input.readInt();
            this.connId = input.readInt();
            this.mode = input.readInt();
            this.maxCount = input.readInt();
            this.canShowIdsLine = input.readBoolean();
        }

        @Override
        public void save(ApiDataIO.ApiDataOutput output, int flags)
        {
            output.write(this.combId);
            output.write(this.handle);
            output.write(this.connId);
            output.write(this.mode);
            output.write(this.maxCount);
            output.write(this.canShowIdsLine);
        }

        public static final ApiBase.ApiCreator<CrwsGetConnectionsPageParam> CREATOR = new ApiBase.ApiCreator<CrwsGetConnectionsPageParam>()
        {
            @Override
            public CrwsGetConnectionsPageParam create(ApiDataIO.ApiDataInput input)
            {
                return new CrwsGetConnectionsPageParam(input);
            }

            @Override
            public CrwsGetConnectionsPageParam[] newArray(int size)
            {
                return new CrwsGetConnectionsPageParam[size];
            }
        };

        @Override
        protected void addPathSegments(CrwsContext crwsTaskInfo, TaskInterfaces.ITask task1Info, List<String> pathSegments)
        {
            pathSegments.add(combId);
            pathSegments.add("connections");
            pathSegments.add(String.valueOf(handle));
        }

        @Override
        protected void addQueryParams(CrwsContext crwsTaskInfo, TaskInterfaces.ITask task1Info, Map<String, String> queryParams)
        {
            queryParams.put("connId", String.valueOf(connId));
            // A mode outside the three constants adds no mode key, leaving only connId, maxCount,
            // remMask and ttDetails.
            switch (mode)
            {
                case MODE_UPDATE:
                    queryParams.put("listedConnCount", "1");
                    break;
                case MODE_SEARCH_PREV:
                    queryParams.put("prevConn", "true");
                    break;
                case MODE_SEARCH_NEXT:
                    queryParams.put("prevConn", "false");
                    break;
            }
            // Same maxCount default as the search: 0 or below sends "6".
            queryParams.put("maxCount", String.valueOf((maxCount <= 0) ? CrwsSearchConnectionsParam.MAX_COUNT_DEFAULT : maxCount));
            queryParams.put("remMask", String.valueOf(canShowIdsLine ? 17391616 : 16867328));
            queryParams.put("ttDetails", String.valueOf(298363475319586849L));
        }

        @Override
        protected String getUserDescParam() {
            return forFavoriteSearch ? "Favorites" : "";
        }

        @Override
        public JSONObject getPostContent(TaskContext crwsService, TaskInterfaces.ITask taskInfo)
        {
            JSONObject obj = new JSONObject();
            try
            {
                JSONObject priceRequestInfo = new JSONObject();
                priceRequestInfo.put("priceDetails", 416);
                obj.put("priceRequestInfo", priceRequestInfo);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
            return obj;
        }

        @Override
        protected CrwsGetConnectionsPageResult createResult(CrwsContext crwsTaskInfo, TaskInterfaces.ITask task1Info, JSONObject jsonObject) throws JSONException
        {
            return new CrwsGetConnectionsPageResult(this, jsonObject);
        }

        @Override
        public CrwsGetConnectionsPageResult createErrorResult(CrwsContext crwsTaskInfo, TaskInterfaces.ITask task1Info, TaskErrors.ITaskError error)
        {
            return new CrwsGetConnectionsPageResult(this, error, null);
        }

        @Override
        public String getHttpMethod() {
            return "POST";
        }

        public String getCombId()
        {
            return combId;
        }

        public int getHandle()
        {
            return handle;
        }

        public int getConnId()
        {
            return connId;
        }

        public int getMode()
        {
            return mode;
        }

        public int getMaxCount()
        {
            return maxCount;
        }

        public boolean isCanShowIdsLine() {
            return canShowIdsLine;
        }

        public void setForFavoriteSearch(boolean forFavoriteSearch)
        {
            this.forFavoriteSearch = forFavoriteSearch;
        }

        /**
         * Folds combId, handle, connId, mode, maxCount and canShowIdsLine with multiplier 29, the
         * same fields equals compares.
         */
        @Override
        public int hashCode() {
            int hash = 17;
            hash = hash * 29 + EqualsUtils.hashCodeCheckNull(combId);
            hash = hash * 29 + handle;
            hash = hash * 29 + connId;
            hash = hash * 29 + mode;
            hash = hash * 29 + maxCount;
            hash = hash * 29 + (canShowIdsLine ? 1 : 0);
            return hash;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o)
                return true;

            if(!(o instanceof CrwsGetConnectionsPageParam))
                return false;

            CrwsGetConnectionsPageParam param = (CrwsGetConnectionsPageParam)o;

            return param != null &&
                    EqualsUtils.equalsCheckNull(this.combId, param.combId) &&
                    this.handle == param.handle &&
                    this.connId == param.connId &&
                    this.mode == param.mode &&
                    this.maxCount == param.maxCount &&
                    this.canShowIdsLine == param.canShowIdsLine;
        }

    }

    /**
     * Holds the connection page for a valid reply;
     * CrwsConnectionListInfo.getConnectionListInfoWithNewConnections can join it onto an existing
     * list.
     */
    public static class CrwsGetConnectionsPageResult extends CrwsBase.CrwsResult<CrwsGetConnectionsPageParam>
    {
        private final CrwsConnectionListInfo info;
        private ImmutableList<CrwsTrains.ICrwsTripForMap> tripsForMap;

        public CrwsGetConnectionsPageResult(CrwsGetConnectionsPageParam param, TaskErrors.ITaskError error, CrwsConnectionListInfo info)
        {
            super(param, error);

            this.info = info;
        }

        public CrwsGetConnectionsPageResult(CrwsGetConnectionsPageParam param, JSONObject jsonObject) throws JSONException
        {
            super(param, jsonObject);

            if(isValidResult())
                info = new CrwsConnectionListInfo(jsonObject);
            else
                info = null;
        }

        public CrwsGetConnectionsPageResult(ApiDataIO.ApiDataInput input)
        {
            super(input);

            if(isValidResult())
                this.info = input.readObject(CrwsConnectionListInfo.CREATOR);
            else
                this.info = null;
        }

        @Override
        public void save(ApiDataIO.ApiDataOutput output, int flags)
        {
            super.save(output, flags);

            if(isValidResult())
                output.write(this.info, flags);
        }

        public static final ApiBase.ApiCreator<CrwsGetConnectionsPageResult> CREATOR = new ApiBase.ApiCreator<CrwsGetConnectionsPageResult>()
        {
            @Override
            public CrwsGetConnectionsPageResult create(ApiDataIO.ApiDataInput input)
            {
                return new CrwsGetConnectionsPageResult(input);
            }

            @Override
            public CrwsGetConnectionsPageResult[] newArray(int size)
            {
                return new CrwsGetConnectionsPageResult[size];
            }
        };

        public CrwsConnectionListInfo getInfo()
        {
            return info;
        }

    }

    /**
     * Client identification sent inside a price request; it has a single field in both its JSON
     * and parcel forms.
     */
    public static class CrwsClientInfo extends ApiBase.ApiParcelable
    {
        private final String eshopUserId;

        public CrwsClientInfo(String eshopUserId)
        {
            this.eshopUserId = eshopUserId;
        }

        public CrwsClientInfo(JSONObject jsonObject)
        {
            this.eshopUserId = JsonUtils.optString(jsonObject, "eshopUserId");
        }

        public JSONObject createJSON() throws JSONException
        {
            JSONObject jsonObject = new JSONObject();

            jsonObject.put("eshopUserId", eshopUserId);

            return jsonObject;
        }

        public CrwsClientInfo(ApiDataIO.ApiDataInput input)
        {
            this.eshopUserId = input.readString();
        }

        @Override
        public void save(ApiDataIO.ApiDataOutput output, int flags)
        {
            output.write(this.eshopUserId);
        }

        public static final ApiBase.ApiCreator<CrwsClientInfo> CREATOR = new ApiBase.ApiCreator<CrwsClientInfo>()
        {
            @Override
            public CrwsClientInfo create(ApiDataIO.ApiDataInput input)
            {
                return new CrwsClientInfo(input);
            }

            @Override
            public CrwsClientInfo[] newArray(int size)
            {
                return new CrwsClientInfo[size];
            }
        };

        public String getEshopUserId() {
            return eshopUserId;
        }
    }

    /**
     * Base for requests that operate on one server-side connection handle. It serializes uncached
     * requests for the same server, combination and handle, while requests for other keys run in
     * parallel.
     */
    public static abstract class CrwsConnectionHandleParam extends CrwsBase.CrwsParam {

        /**
         * The weak interner returns one canonical String per distinct key and lets it be collected
         * once no request holds it, so unused locks do not pile up.
         */
        private static final Interner<String> HANDLE_LOCKS = Interners.newWeakInterner();

        /**
         * Subclasses provide the combination id and handle through the abstract getters, and those
         * values must be stable while the request runs, since they form the lock key.
         */
        @Override
        public WsBase.WsResultType createResultUncached(TaskContext request, TaskInterfaces.ITask taskContext) {
            // one canonical lock object per server, combination and handle serializes requests on the same handle
            Object handleLock = HANDLE_LOCKS.intern(getServerUrl() + "|" +getCombId() + "|" +getHandle());
            // The lock is held for the whole uncached call, network time included; a second
            // request with key "<server>|X|42" waits until the first returns or throws.
            synchronized (handleLock) {
                return super.createResultUncached(request, taskContext);
            }
        }

        public abstract String getCombId();
        public abstract int getHandle();

    }

    /**
     * One day's delay record: a date parsed with CrwsDateFormatter and a delay value that defaults
     * to 0 when absent.
     */
    public static class CrwsDayDelayHistoryInfo extends ApiBase.ApiParcelable {

        private final time.DateTime date;
        private final int delay;

        public CrwsDayDelayHistoryInfo(JSONObject json) throws JSONException {
            // date uses getString, so a missing key throws JSONException and aborts the parse of
            // the enclosing delay history.
            String dateTimeStr = json.getString("date");
            date = CrwsDateFormatter.INSTANCE.parse(dateTimeStr);
            delay = json.optInt("delay");
        }

        public JSONObject createJSON() throws JSONException {
            JSONObject jo = new JSONObject();
            String dateTimeStr = CrwsDateFormatter.INSTANCE.format(date);
            jo.put("date", dateTimeStr);
            jo.put("delay", delay);
            return jo;
        }

        public time.DateTime getDate() {
            return date;
        }

        public int getDelay() {
            return delay;
        }

        /**
         * The creator is a shared ParcelableCreator selected by a fixed number; the parcel
         * constructor below must read what save writes, in the same order.
         */
        public static final ApiCreator CREATOR = new ParcelableCreator(25);

        @Override
        public void save(ParcelWriter parcel, int flags) {
            parcel.write(date);
            parcel.write(delay);
        }

        public CrwsDayDelayHistoryInfo(ParcelReader parcel) {
            date = parcel.readDateTime();
            delay = parcel.readInt();
        }
    }

    /**
     * Delay statistics for one stop of a leg: a current delay, a per-day history, a predicted
     * delay and whether the figures are aggregated.
     */
    public static class CrwsDelayHistoryInfo extends ApiBase.ApiParcelable {

        private final int delay;
        private final ImmutableList<CrwsConnections.CrwsDayDelayHistoryInfo> dayDelaysHistory;
        private final int predictionDelay;
        private final boolean isAggregated;

        public CrwsDelayHistoryInfo(JSONObject json) throws JSONException {
            delay = json.optInt("delay");

            ImmutableList.Builder<CrwsConnections.CrwsDayDelayHistoryInfo> dayDelaysHistoryBulder = ImmutableList.builder();
            // Uses JsonHelper instead of JsonUtils for the array; each element must be an object
            // with a date, as required by CrwsDayDelayHistoryInfo.
            JSONArray dayDelaysHistoryJsonArray = JsonHelper.getJSONArray("delayHistory", json);
            for (int a = 0; a < dayDelaysHistoryJsonArray.length(); a++) {
                dayDelaysHistoryBulder.add(new CrwsConnections.CrwsDayDelayHistoryInfo(dayDelaysHistoryJsonArray.getJSONObject(a)));
            }
            dayDelaysHistory = dayDelaysHistoryBulder.build();

            predictionDelay = json.optInt("predictionDelay");
            // isAggregated is false when the key is absent.
            isAggregated = json.optBoolean("isAggregated", false);
        }

        public JSONObject createJSON() throws JSONException {
            JSONObject jo = new JSONObject();
            JSONArray jaDelayHistory = new JSONArray();
            jo.put("delay", delay);
            for (CrwsConnections.CrwsDayDelayHistoryInfo dayInfo : dayDelaysHistory) {
                jaDelayHistory.put(dayInfo.createJSON());
            }
            jo.put("delayHistory", jaDelayHistory);
            jo.put("predictionDelay", predictionDelay);
            jo.put("isAggregated", isAggregated);
            return jo;
        }

        public ImmutableList<CrwsConnections.CrwsDayDelayHistoryInfo> getDayDelaysHistory() {
            return dayDelaysHistory;
        }

        public int getDelay() {
            return delay;
        }

        public int getPredictionDelay() {
            return predictionDelay;
        }

        public boolean isAggregated() {
            return isAggregated;
        }

        public static final ApiCreator CREATOR = new ParcelableCreator(26);

        public static final int LEGACY_VERSION_1 = 1;

        @Override
        public void save(ParcelWriter parcel, int flags) {
            parcel.write(delay);
            parcel.write(dayDelaysHistory, flags);
            parcel.write(predictionDelay);
            parcel.write(isAggregated);
        }

        /**
         * Reads in save's order; data from version 1 lacks isAggregated, which then defaults to
         * false.
         */
        public CrwsDelayHistoryInfo(ParcelReader parcel) {
            delay = parcel.readInt();
            dayDelaysHistory = parcel.readImmutableList(CrwsConnections.CrwsDayDelayHistoryInfo.CREATOR);
            predictionDelay = parcel.readInt();
            if (parcel.getClassVersion(CrwsConnections.CrwsDelayHistoryInfo.class.getName()) <= LEGACY_VERSION_1) {
                isAggregated = false;
            } else {
                isAggregated = parcel.readBoolean();
            }
        }
    }

    /**
     * Hint about a transfer between legs: a short hint, a description and a full description, all
     * taken as strings from JSON.
     */
    public static class CrwsLinkHintInfo extends ApiBase.ApiParcelable {
        public static final ParcelCreator CREATOR = new CrwsParcelCreator(9);
        private final String desc;
        private final String fullDesc;
        private final String hint;

        public CrwsLinkHintInfo(JSONObject json) {
            this.hint = JsonHelper.getString("hint", json);
            this.desc = JsonHelper.getString("desc", json);
            this.fullDesc = JsonHelper.getString("fullDesc", json);
        }

        public JSONObject createJSON() throws JSONException {
            JSONObject json = new JSONObject();
            json.put("hint", this.hint);
            json.put("desc", this.desc);
            json.put("fullDesc", this.fullDesc);
            return json;
        }

        public String getDesc() {
            return this.desc;
        }

        public String getFullDesc() {
            return this.fullDesc;
        }

        public String getHint() {
            return this.hint;
        }

        /**
         * Writes hint, desc and fullDesc in that order; the parcel constructor reads them back in
         * the same order, which differs from the field declaration order.
         */
        @Override
        public void save(ParcelWriter parcelWriter, int i) {
            parcelWriter.write(this.hint);
            parcelWriter.write(this.desc);
            parcelWriter.write(this.fullDesc);
        }

        /**
         * True when desc or fullDesc is non-empty; the hint alone does not count. Both strings
         * must be non-null.
         */
        public boolean shouldOpenTransferDescriptionActivity() {
            return (this.desc.isEmpty() && this.fullDesc.isEmpty()) ? false : true;
        }

        public CrwsLinkHintInfo(ParcelReader parcelReader) {
            this.hint = parcelReader.readString();
            this.desc = parcelReader.readString();
            this.fullDesc = parcelReader.readString();
        }
    }

    /**
     * Recommended coaches for boarding: a coaches string, a count and a rev flag, copied as
     * received.
     */
    public static class CrwsRecommendedCoachInfo extends ApiBase.ApiParcelable {
        public static final ParcelCreator CREATOR = new CrwsParcelCreator(15);
        private final String coaches;
        private final int count;
        private final boolean rev;

        public CrwsRecommendedCoachInfo(JSONObject json) {
            this.coaches = JsonHelper.getString("coaches", json);
            this.count = json.optInt("count");
            this.rev = json.optBoolean("rev");
        }

        public JSONObject createJSON() throws JSONException {
            JSONObject json = new JSONObject();
            json.put("coaches", this.coaches);
            json.put("count", this.count);
            json.put("rev", this.rev);
            return json;
        }

        public String getCoaches() {
            return this.coaches;
        }

        public int getCount() {
            return this.count;
        }

        public boolean isRev() {
            return this.rev;
        }

        /**
         * Writes coaches, count and rev in the order the parcel constructor reads them.
         */
        @Override
        public void save(ParcelWriter parcelWriter, int i) {
            parcelWriter.write(this.coaches);
            parcelWriter.write(this.count);
            parcelWriter.write(this.rev);
        }

        public CrwsRecommendedCoachInfo(ParcelReader parcelReader) {
            this.coaches = parcelReader.readString();
            this.count = parcelReader.readInt();
            this.rev = parcelReader.readBoolean();
        }
    }
}
