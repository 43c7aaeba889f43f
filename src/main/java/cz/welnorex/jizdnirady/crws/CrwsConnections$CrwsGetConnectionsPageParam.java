/*
 * Requests a page of connections for a search handle and wraps the reply in a
 * CrwsGetConnectionsPageResult. Depending on mode, the page either refreshes around connId or
 * moves to earlier or later connections. The path carries combId and handle, and the query carries
 * connId, the mode flag, the page size and fixed remMask and ttDetails values. forFavoriteSearch
 * is set after construction through setForFavoriteSearch. It drops the price block from the POST
 * body and makes getUserDescParam return "Favorites". save parcels the six final fields, and the
 * ParcelReader constructor reads them back in the same order.
 */
package cz.welnorex.jizdnirady.crws;

import cz.welnorex.jizdnirady.lib.task.TaskContext;
import cz.welnorex.jizdnirady.lib.task.TaskErrors$ITaskError;
import cz.welnorex.jizdnirady.lib.task.TaskRequest;

import java.util.List;
import java.util.Map;

import log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

import parcel.ParcelCreator;
import parcel.ParcelReader;
import parcel.ParcelWriter;
import util.JourneyComparator;

public class CrwsConnections$CrwsGetConnectionsPageParam extends CrwsConnections$CrwsConnectionHandleParam
{
    
    /**
     * The MODE_ values are the cases addQueryParams switches on. Any other mode adds neither
     * listedConnCount nor prevConn.
     */
    public static final int MODE_UPDATE = 0;
    
    public static final int MODE_SEARCH_PREV = 1;
    
    public static final int MODE_SEARCH_NEXT = 2;
    
    private final String combId;
    
    private final int handle;
    
    private final int connId;
    
    private final int mode;
    
    /**
     * Page size; zero or a negative value makes addQueryParams send the default of 6.
     */
    private final int maxCount;
    
    private final boolean canShowIdsLine;
    
    /**
     * Mutable, and left out of save, equals and hashCode, so a parcelled copy reads back with it
     * false.
     */
    private boolean forFavoriteSearch;
    
    
    public static final ParcelCreator CREATOR = new CrwsCreator(7);
    
    
    public CrwsConnections$CrwsGetConnectionsPageParam(String combId, int handle, int connId, int mode, int maxCount, boolean canShowIdsLine) {
        this.combId = combId;
        this.handle = handle;
        this.connId = connId;
        this.mode = mode;
        this.maxCount = maxCount;
        this.canShowIdsLine = canShowIdsLine;
    }
    
    
    @Override
    public void addPathSegments(CrwsContext crwsContext, TaskContext ctx, List<String> segments) {
        segments.add(combId);
        segments.add("connections");
        segments.add(String.valueOf(handle));
    }
    
    
    /**
     * With MODE_SEARCH_PREV and maxCount 0 the query gets connId, prevConn=true and maxCount=6,
     * plus remMask and ttDetails. MODE_UPDATE adds listedConnCount=1 instead of prevConn.
     */
    @Override
    public void addQueryParams(CrwsContext crwsContext, TaskContext ctx, Map<String, String> params) {
        params.put("connId", String.valueOf(connId));
        switch (mode) {
            case 0: {
                params.put("listedConnCount", "1");
                break;
            }
            case 1: {
                params.put("prevConn", "true");
                break;
            }
            case 2: {
                params.put("prevConn", "false");
                break;
            }
            default: {
                break;
            }
        }
        
        int count;
        if (maxCount > 0) {
            count = maxCount;
        } else {
            count = 6;
        }
        
        params.put("maxCount", String.valueOf(count));
        // Unlike the other two params, ttDetails here is a single constant with no coordinate
        // variant.
        params.put("remMask", String.valueOf(canShowIdsLine ? 1091133440 : 1090609152));
        params.put("ttDetails", String.valueOf(2604347222021636129L));
    }
    
    
    /**
     * Compares the six final fields only; forFavoriteSearch takes no part, which matches hashCode.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (!(obj instanceof CrwsConnections$CrwsGetConnectionsPageParam)) {
            return false;
        } else {
            CrwsConnections$CrwsGetConnectionsPageParam other = (CrwsConnections$CrwsGetConnectionsPageParam) obj;
            return JourneyComparator.areEqual(combId, other.combId) && handle == other.handle && connId == other.connId && mode == other.mode && maxCount == other.maxCount && canShowIdsLine == other.canShowIdsLine;
        }
    }
    
    
    @Override
    public String getCombId() {
        return combId;
    }
    
    
    public int getConnId() {
        return connId;
    }
    
    
    @Override
    public int getHandle() {
        return handle;
    }
    
    
    @Override
    public String getHttpMethod() {
        return "POST";
    }
    
    
    public int getMaxCount() {
        return maxCount;
    }
    
    
    public int getMode() {
        return mode;
    }
    
    
    /**
     * Normal searches post {"priceRequestInfo": {"priceDetails": 416}}, and favorite searches post
     * an empty object. A JSONException while building is logged, and whatever object was built so
     * far is returned.
     */
    @Override
    public JSONObject getPostContent(TaskRequest req, TaskContext ctx) {
        JSONObject content = new JSONObject();
        if (!forFavoriteSearch) {
            try {
                JSONObject requestInfo = new JSONObject();
                requestInfo.put("priceDetails", 416);
                content.put("priceRequestInfo", requestInfo);
            } catch (JSONException e) {
                Logger.d("b", "Failed to create connections page request", e);
            }
        }
        
        return content;
    }
    
    
    @Override
    public String getUserDescParam() {
        return forFavoriteSearch ? "Favorites" : "";
    }
    
    
    /**
     * Same scheme as the train param: hashStep over combId, then handle is added, and each later
     * field is added after multiplying by 29, with the boolean counting as 1 or 0.
     */
    @Override
    public int hashCode() {
        int hash = com.albedor.threeds.sdk.infrastructure.DataHelpers.hashStep(493, 29, combId);
        return ((((hash + handle) * 29 + connId) * 29 + mode) * 29 + maxCount) * 29 + (canShowIdsLine ? 1 : 0);
    }
    
    
    public boolean isCanShowIdsLine() {
        return canShowIdsLine;
    }
    
    
    @Override
    public void save(ParcelWriter writer, int flags) {
        writer.write(combId);
        writer.write(handle);
        writer.write(connId);
        writer.write(mode);
        writer.write(maxCount);
        writer.write(canShowIdsLine);
    }
    
    
    public void setForFavoriteSearch(boolean forFavoriteSearch) {
        this.forFavoriteSearch = forFavoriteSearch;
    }
    
    
    @Override
    public CrwsConnections$CrwsGetConnectionsPageResult createErrorResult(CrwsContext ctx, TaskContext taskContext, TaskErrors$ITaskError error) {
        return new CrwsConnections$CrwsGetConnectionsPageResult(this, error, (CrwsConnections$CrwsConnectionListInfo) null);
    }
    
    
    @Override
    public CrwsConnections$CrwsGetConnectionsPageResult createResult(CrwsContext crwsContext, TaskContext ctx, JSONObject json) throws JSONException {
        return new CrwsConnections$CrwsGetConnectionsPageResult(this, json);
    }
    
    
    /**
     * Reads in save's order. forFavoriteSearch is not restored, so it stays false until
     * setForFavoriteSearch is called again.
     */
    public CrwsConnections$CrwsGetConnectionsPageParam(ParcelReader reader) {
        combId = reader.readString();
        handle = reader.readInt();
        connId = reader.readInt();
        mode = reader.readInt();
        maxCount = reader.readInt();
        canShowIdsLine = reader.readBoolean();
    }
}
