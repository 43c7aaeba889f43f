/*
 * Describes one connection search against the timetable service and turns it into an HTTP request:
 * addPathSegments builds the path, addQueryParams the query string, and getPostContent the POST
 * body with the origin, destination and optional via points. The same object is saved to a parcel
 * by save and rebuilt by the parcel constructor, and those two must keep the same field order.
 * Parcels of class version 1 or lower stop after customFlags. The search's outcome is built by
 * createResult from the response JSON, or by createErrorResult when the task fails, and both
 * results keep a reference to this parameter object.
 */
package cz.welnorex.jizdnirady.crws;

import android.text.TextUtils;

import collect.ImmutableList;
import common.DateConstants;
import common.Logger;
import core.AppHolder;
import core.ParcelCreator;
import core.ParcelReader;
import core.ParcelWriter;
import cz.welnorex.jizdnirady.lib.task.ITaskContext;
import cz.welnorex.jizdnirady.lib.task.ITaskHandle;
import cz.welnorex.jizdnirady.lib.task.TaskErrors$ITaskError;
import datetime.DateTime;
import misc.JourneyComparator;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CrwsConnections$CrwsSearchConnectionsParam extends CrwsBase$CrwsParam {
    public static final int LEGACY_VERSION_1 = 1;
    public static final ParcelCreator CREATOR = new CrwsCreators(17);

    /**
     * Used in place of maxCount when it is zero or negative, so a search built with maxCount 0
     * sends "maxCount=6".
     */
    public static final int MAX_COUNT_DEFAULT = 6;
    private final String combId;
    private final int connHandle;
    private final CrwsConnections$ConnectionParmsInfo connectionParmsInfo;
    private final int customFlags;
    private final DateTime dateTime;
    private final CrwsPlaces$CrwsObjectName from;
    /**
     * The only non-final field, set through setForFavoriteSearch after construction; it is not
     * written by save, so an instance rebuilt from a parcel starts with false.
     */
    private boolean forFavoriteSearch;
    private final boolean isDep;
    private final int maxChange;
    private final int maxCount;
    private final int minTime;
    private final ImmutableList<Integer> trTypeId;
    private final CrwsPlaces$CrwsObjectName to;
    private final CrwsPlaces$CrwsObjectName via;

    public CrwsConnections$CrwsSearchConnectionsParam(String combId, CrwsPlaces$CrwsObjectName from, CrwsPlaces$CrwsObjectName to, CrwsPlaces$CrwsObjectName via, DateTime dateTime, boolean isDep, int maxCount, int maxChange, int minTime, ImmutableList<Integer> trTypeId, int customFlags, CrwsConnections$ConnectionParmsInfo connectionParmsInfo, int connHandle) {
        super();
        this.combId = combId;
        this.from = from;
        this.to = to;
        this.via = via;
        this.dateTime = dateTime;
        this.isDep = isDep;
        this.maxCount = maxCount;
        this.maxChange = maxChange;
        this.minTime = minTime;
        this.trTypeId = trTypeId;
        this.customFlags = customFlags;
        this.connectionParmsInfo = connectionParmsInfo;
        this.connHandle = connHandle;
    }

    /**
     * Resolves the service text of a required endpoint, where value is only the parameter name
     * used in error messages. It throws JSONException when the object or its compound name is
     * null, or when the resolved text is null, empty or whitespace only; for example, "  " for
     * "to" gives "Empty search connection parameter: to". On success it returns the text
     * untrimmed.
     */
    private static String getRequiredSearchName(ITaskContext environment, CrwsPlaces$CrwsObjectName crwsObjectName, String value) throws JSONException {
        if ((crwsObjectName == null) || (crwsObjectName.getCompoundName() == null)) {
            StringBuilder sb = new StringBuilder();
            sb.append("Missing search connection parameter: ");
            sb.append(value);
            throw new JSONException(sb.toString());
        } else {
            // The task context is cast to AppHolder to reach the app, so callers must pass a
            // context that is one.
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


    @Override
    public void addPathSegments(CrwsContext crws, ITaskHandle crwsEnvironment, List<String> pathSegments) {
        // The order is significant: the combination id comes first and "connections" second.
        pathSegments.add(this.combId);
        pathSegments.add("connections");
    }

    @Override
    public void addQueryParams(CrwsContext crws, ITaskHandle crwsEnvironment, Map<String, String> queryParams) {
        DateTime emptyDateTime = DateConstants.EMPTY;
        DateTime dateTime = this.dateTime;
        // An empty date is left out of the query entirely rather than being sent formatted.
        if (!JourneyComparator.areEqual(dateTime, emptyDateTime)) {
            queryParams.put("dateTime", CrwsDateFormatter.BirthdateFormatter.format(dateTime));
        }
        queryParams.put("isDep", String.valueOf(this.isDep));
        // The remMask value depends only on bit 16 of connectionFlags: flags 0x11 select
        // 1091133440 and flags 0x01 select 1090609152, and with no connectionParmsInfo the second
        // value is always used.
        queryParams.put("remMask", String.valueOf((this.connectionParmsInfo != null && (this.connectionParmsInfo.connectionFlags & 16) != 0) ? 1091133440 : 1090609152));
        int max = maxCount;
        int defaultCount = MAX_COUNT_DEFAULT;
        if (max <= 0) {
            max = defaultCount;
        }
        queryParams.put("maxCount", String.valueOf(max));
        // These detail values are fixed and are sent with every search, whatever the other
        // parameters are.
        queryParams.put("ttInfoDetails", String.valueOf(256469));
        queryParams.put("ttDetails", String.valueOf(2604347222021636129L));
        int handle = connHandle;
        // A handle of 0 means there is none, which is also what legacy parcels restore, and in
        // that case connHandle is not sent at all.
        if (handle != 0) {
            queryParams.put("connHandle", String.valueOf(handle));
        }
    }

    public String getCombId() {
        return combId;
    }

    public int getConnHandle() {
        return connHandle;
    }

    public DateTime getDateTime() {
        return dateTime;
    }

    public CrwsPlaces$CrwsObjectName getFrom() {
        return from;
    }

    @Override
    public String getHttpMethod() {
        return "POST";
    }

    public boolean getIsDep() {
        return isDep;
    }

    public int getMaxCount() {
        return maxCount;
    }

    @Override
    public JSONObject getPostContent(ITaskContext environment, ITaskHandle crwsEnvironment) throws JSONException {
        // Both endpoints are validated before any JSON is built, so a missing or blank origin or
        // destination throws before the body exists; via gets no such check.
        String crwsFrom = getRequiredSearchName(environment, this.from, "from");
        String crwsTo = getRequiredSearchName(environment, this.to, "to");
        JSONObject obj = new JSONObject();
        try {
            // Each endpoint is sent as a one-element array holding its name and a listId derived
            // from its compound name.
            JSONObject tempobj = new JSONObject(); tempobj.put("name", crwsFrom); tempobj.put("listId", CrwsPlaces$CrwsObjectName.getListId(from.getCompoundName()));

            obj.put("from", new JSONArray().put(tempobj));
            tempobj = new JSONObject(); tempobj.put("name", crwsTo); tempobj.put("listId", CrwsPlaces$CrwsObjectName.getListId(to.getCompoundName()));

            obj.put("to", new JSONArray().put(tempobj));

            // The via point is added only when its resolved text is non-empty; the text is
            // resolved a second time for the name.
            if (!TextUtils.isEmpty(via.getTextForCrws(((AppHolder) environment).app))) {

                tempobj = new JSONObject(); tempobj.put("name", via.getTextForCrws(((AppHolder) environment).app)); tempobj.put("listId", CrwsPlaces$CrwsObjectName.getListId(via.getCompoundName()));

                obj.put("via", new JSONArray().put(tempobj));
            }

            JSONObject tempobj2;
            if (connectionParmsInfo != null) {

                tempobj2 = this.connectionParmsInfo.createJSON();
                // An empty connection-parameter object is dropped instead of being sent as an
                // empty "connParms".
                if (tempobj2.length() > 0) {
                    obj.put("connParms", tempobj2);
                }
            }

            // Price details are requested only for ordinary searches, never for favourite
            // searches.
            if (!this.forFavoriteSearch) {
        tempobj2 = new JSONObject();
        tempobj2.put("priceDetails", 416);
        obj.put("priceRequestInfo", tempobj2);
            }

            return obj;
        } catch (JSONException ex) {
            // The exception is logged and then rethrown, so the caller still receives the failure.
            Logger.log("b", "Failed to create search connections request", ex);
            throw ex;
        }

    }

    public CrwsPlaces$CrwsObjectName getTo() {
        return to;
    }

    @Override
    public String getUserDescParam() {
        // Favourite searches are tagged "Favorites"; all other searches return an empty string.
        return this.forFavoriteSearch ? "Favorites" : "";
    }

    public CrwsPlaces$CrwsObjectName getVia() {
        return via;
    }

    @Override
    public void save(ParcelWriter writer, int v) {
        writer.write(combId);
        writer.write(from, v);
        writer.write(to, v);
        writer.write(via, v);
        writer.write(dateTime);
        writer.write(isDep);
        writer.write(maxCount);
        writer.write(maxChange);
        writer.write(minTime);
        writer.writeIntegers(trTypeId);
        writer.write(customFlags);
        writer.writeOpt(connectionParmsInfo, v);
        writer.write(connHandle);
    }

    public void setForFavoriteSearch(boolean forFavoriteSearch) {
        this.forFavoriteSearch = forFavoriteSearch;
    }

    @Override
    public CrwsConnections$CrwsSearchConnectionsResult createErrorResult(CrwsContext crws, ITaskHandle crwsEnvironment, TaskErrors$ITaskError error) {
        return new CrwsConnections$CrwsSearchConnectionsResult(this, error, null);
    }

    @Override
    public CrwsConnections$CrwsSearchConnectionsResult createResult(CrwsContext crws, ITaskHandle crwsEnvironment, JSONObject obj) throws JSONException {
        return new CrwsConnections$CrwsSearchConnectionsResult(this, obj);
    }

    /**
     * Reads the fields in the order save writes them, and uses the stored class version to decide
     * whether the trailing fields are present.
     */
    public CrwsConnections$CrwsSearchConnectionsParam(ParcelReader parcel) {
        combId = parcel.readString();
        from = (CrwsPlaces$CrwsObjectName) parcel.readObject(CrwsPlaces$CrwsObjectName.CREATOR);
        to = (CrwsPlaces$CrwsObjectName) parcel.readObject(CrwsPlaces$CrwsObjectName.CREATOR);
        via = (CrwsPlaces$CrwsObjectName) parcel.readObject(CrwsPlaces$CrwsObjectName.CREATOR);
        dateTime = parcel.readDateTime();
        isDep = parcel.readBoolean();
        maxCount = parcel.readInt();
        maxChange = parcel.readInt();
        minTime = parcel.readInt();
        trTypeId = parcel.readIntegers();
        customFlags = parcel.readInt();
        // Older parcels carry neither connection parameters nor a connection handle
        if (parcel.getClassVersion(CrwsConnections$CrwsSearchConnectionsParam.class.getName()) <= LEGACY_VERSION_1) {
            connectionParmsInfo = null;
            connHandle = 0;
        } else {
            // Newer parcels carry an optional connection-parameter object followed by the handle,
            // matching the last two writes in save.
            connectionParmsInfo = (CrwsConnections$ConnectionParmsInfo) parcel.readOptObject(CrwsConnections$ConnectionParmsInfo.CREATOR);
            connHandle = parcel.readInt();
        }
    }

}
