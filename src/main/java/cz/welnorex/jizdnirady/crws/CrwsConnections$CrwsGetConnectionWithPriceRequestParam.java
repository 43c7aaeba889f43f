/*
 * Asks CRWS for one connection, addressed by combId, handle and connId, and wraps the reply in a
 * CrwsGetConnectionWithPriceRequestResult. The request is a POST whose body asks for price
 * details. The body comes from the stored priceRequestInfo JSON text, or from a default that
 * getPostContent builds when that text is null. cloneWithPriceRequestInfo makes a copy that sends
 * a different body to the same connection. withCoors and canShowIdsLine pick the ttDetails and
 * remMask query values, and save and the ParcelReader constructor share one field order.
 */
package cz.welnorex.jizdnirady.crws;

import cz.welnorex.jizdnirady.lib.task.TaskContext;
import cz.welnorex.jizdnirady.lib.task.TaskErrors$ITaskError;
import cz.welnorex.jizdnirady.lib.task.TaskRequest;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import parcel.ParcelCreator;
import parcel.ParcelReader;
import parcel.ParcelWriter;

public class CrwsConnections$CrwsGetConnectionWithPriceRequestParam extends CrwsConnections$CrwsConnectionHandleParam implements CrwsTrains$ICrwsGetJourneyForMapParam
{
    
    private final String combId;
    
    private final int handle;
    
    private final int connId;
    
    /**
     * Returned by getIsArr and compared in equals, but never put into the path or the query.
     */
    private final boolean isArr;
    
    private final boolean withCoors;
    
    /**
     * Raw JSON text of the whole POST body when set. getPriceDetailsFlag expects it to hold a
     * "priceRequestInfo" object with an integer "priceDetails".
     */
    private final String priceRequestInfo;
    
    private final boolean canShowIdsLine;
    
    
    public static final ParcelCreator CREATOR = new CrwsCreator(5);
    
    
    public CrwsConnections$CrwsGetConnectionWithPriceRequestParam(String combId, int handle, int connId, boolean isArr, boolean withCoors, String priceRequestInfo, boolean canShowIdsLine) {
        this.combId = combId;
        this.handle = handle;
        this.connId = connId;
        this.isArr = isArr;
        this.withCoors = withCoors;
        this.priceRequestInfo = priceRequestInfo;
        this.canShowIdsLine = canShowIdsLine;
    }
    
    
    /**
     * Unlike the train param, there is no index segment: for combId "X", handle 5 and connId 12
     * the list gains ["X", "connections", "5", "12"].
     */
    @Override
    public void addPathSegments(CrwsContext crwsContext, TaskContext ctx, List<String> segments) {
        segments.add(combId);
        segments.add("connections");
        segments.add(String.valueOf(handle));
        segments.add(String.valueOf(connId));
    }
    
    
    /**
     * Same shape as the train param's query, but with other constants for remMask and for
     * ttDetails without coordinates. The ttDetails sent with coordinates is identical.
     */
    @Override
    public void addQueryParams(CrwsContext crwsContext, TaskContext ctx, Map<String, String> params) {
        params.put("remMask", String.valueOf(canShowIdsLine ? 1091133954 : 1090609666));
        if (withCoors) {
            params.put("ttDetails", String.valueOf(3170534137670967585L));
        } else {
            params.put("ttDetails", String.valueOf(6926677514159724577L));
        }
    }
    
    
    /**
     * Keeps every other field, so the copy addresses the same connection but posts a different
     * body.
     */
    public CrwsConnections$CrwsGetConnectionWithPriceRequestParam cloneWithPriceRequestInfo(String priceRequestInfo) {
        return new CrwsConnections$CrwsGetConnectionWithPriceRequestParam(combId, handle, connId, isArr, withCoors, priceRequestInfo, canShowIdsLine);
    }
    
    
    /**
     * Requires the exact same class, then compares handle, connId, isArr, withCoors and combId,
     * where a null combId matches only null. priceRequestInfo and canShowIdsLine take no part, and
     * hashCode uses the same five fields.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (obj != null && getClass() == obj.getClass()) {
            CrwsConnections$CrwsGetConnectionWithPriceRequestParam other = (CrwsConnections$CrwsGetConnectionWithPriceRequestParam) obj;
            if (handle != other.handle) {
                return false;
            } else if (connId != other.connId) {
                return false;
            } else if (isArr != other.isArr) {
                return false;
            } else if (withCoors != other.withCoors) {
                return false;
            } else {
                String ownCombId = combId;
                String otherCombId = other.combId;
                if (ownCombId != null) {
                    if (!ownCombId.equals(otherCombId)) {
                        return false;
                    }
                } else if (otherCombId != null) {
                    return false;
                }
                
                return true;
            }
        } else {
            return false;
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
    
    
    public boolean getIsArr() {
        return isArr;
    }
    
    
    /**
     * Stored priceRequestInfo text is parsed and sent whole, so malformed text makes this throw
     * JSONException. Otherwise the body is {"priceRequestInfo": {"priceDetails": 416,
     * "clientInfo": ...}}, with clientInfo taken from CrwsClientInfo.createJSON().
     */
    @Override
    public JSONObject getPostContent(TaskRequest req, TaskContext ctx) throws JSONException {
        JSONObject content = new JSONObject();
        if (priceRequestInfo != null) {
            content = new JSONObject(priceRequestInfo);
        } else {
            JSONObject requestInfo = new JSONObject();
            requestInfo.put("priceDetails", 416);
            
            requestInfo.put("clientInfo", new CrwsConnections$CrwsClientInfo("YOUR_CRWS_CLIENT_ID").createJSON());
            content.put("priceRequestInfo", requestInfo);
        }
        
        return content;
    }
    
    
    /**
     * Reads priceRequestInfo.priceDetails from the stored text. Null text, unparsable text or a
     * missing key all give 0, because the JSONException is caught. For
     * {"priceRequestInfo":{"priceDetails":416}} the result is 416.
     */
    public int getPriceDetailsFlag() {
        byte defaultFlag = 0;
        
        int flag;
        try {
            flag = defaultFlag;
            if (priceRequestInfo != null) {
                flag = new JSONObject(priceRequestInfo).getJSONObject("priceRequestInfo").getInt("priceDetails");
            }
        } catch (JSONException e) {
            flag = defaultFlag;
        }
        
        return flag;
    }
    
    
    public String getPriceRequestInfo() {
        return priceRequestInfo;
    }
    
    
    /**
     * A null combId counts as 0. With handle 1, connId 2, isArr true and withCoors false this
     * gives ((0*31+1)*31+2)=33, then 33*31+1=1024, then 1024*31+0=31744.
     */
    @Override
    public int hashCode() {
        String ownCombId = combId;
        int hash = 0;
        if (ownCombId != null) {
            hash = ownCombId.hashCode();
        }
        
        return (((hash * 31 + handle) * 31 + connId) * 31 + (isArr ? 1 : 0)) * 31 + (withCoors ? 1 : 0);
    }
    
    
    public boolean isCanShowIdsLine() {
        return canShowIdsLine;
    }
    
    
    public boolean isWithCoors() {
        return withCoors;
    }
    
    
    /**
     * Writes all seven fields, including the two that equals ignores, in the order the
     * ParcelReader constructor reads them.
     */
    @Override
    public void save(ParcelWriter writer, int flags) {
        writer.write(this.combId);
        writer.write(handle);
        writer.write(connId);
        writer.write(isArr);
        writer.write(withCoors);
        writer.write(priceRequestInfo);
        writer.write(canShowIdsLine);
    }
    
    
    @Override
    public CrwsConnections$CrwsGetConnectionWithPriceRequestResult createErrorResult(CrwsContext ctx, TaskContext taskContext, TaskErrors$ITaskError error) {
        return new CrwsConnections$CrwsGetConnectionWithPriceRequestResult(this, error, (CrwsConnections$CrwsConnectionInfo) null);
    }
    
    
    @Override
    public CrwsConnections$CrwsGetConnectionWithPriceRequestResult createResult(CrwsContext crwsContext, TaskContext ctx, JSONObject json) throws JSONException {
        return new CrwsConnections$CrwsGetConnectionWithPriceRequestResult(this, json);
    }
    
    
    /**
     * Must read in save's order; priceRequestInfo comes back as text, so the POST body is rebuilt
     * from it after a restore.
     */
    public CrwsConnections$CrwsGetConnectionWithPriceRequestParam(ParcelReader reader) {
        combId = reader.readString();
        handle = reader.readInt();
        connId = reader.readInt();
        isArr = reader.readBoolean();
        withCoors = reader.readBoolean();
        priceRequestInfo = reader.readString();
        canShowIdsLine = reader.readBoolean();
    }
}
