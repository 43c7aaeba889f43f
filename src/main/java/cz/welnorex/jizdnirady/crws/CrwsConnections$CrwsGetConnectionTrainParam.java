/*
 * Describes one train leg of an already found connection as a CRWS request and turns the reply
 * into a CrwsGetConnectionTrainResult. combId, handle, connId and index build the request path.
 * withCoors and canShowIdsLine choose fixed ttDetails and remMask values for the query, and
 * delayQuery is only stored, compared and parcelled. createResult and createErrorResult pass this
 * param into the result. save writes the fields in the same order the ParcelReader constructor
 * reads them, so the two must change together.
 */
package cz.welnorex.jizdnirady.crws;

import cz.welnorex.jizdnirady.lib.task.TaskContext;
import cz.welnorex.jizdnirady.lib.task.TaskErrors$ITaskError;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import parcel.ParcelCreator;
import parcel.ParcelReader;
import parcel.ParcelWriter;
import util.JourneyComparator;

/**
 * Serves both the trip-detail and the journey-for-map interfaces, and getIsArr is fixed to false
 * for every instance.
 */
public class CrwsConnections$CrwsGetConnectionTrainParam extends CrwsConnections$CrwsConnectionHandleParam implements CrwsTrains$ICrwsGetTripDetailParam, CrwsTrains$ICrwsGetJourneyForMapParam
{
    
    private final String combId;
    
    private final int handle;
    
    private final int connId;
    
    private final int index;
    
    private final String delayQuery;
    
    private final boolean withCoors;
    
    private final boolean canShowIdsLine;
    
    
    /**
     * The code given to CrwsCreator here differs from the codes 4 to 8 used by the other
     * parcelable classes in this package's connection requests.
     */
    public static final ParcelCreator CREATOR = new CrwsCreator(3);
    
    
    public CrwsConnections$CrwsGetConnectionTrainParam(String combId, int handle, int connId, int index, String delayQuery, boolean withCoors, boolean canShowIdsLine) {
        this.combId = combId;
        this.handle = handle;
        this.connId = connId;
        this.index = index;
        this.delayQuery = delayQuery;
        this.withCoors = withCoors;
        this.canShowIdsLine = canShowIdsLine;
    }
    
    
    /**
     * The segments go after any already in the list. For combId "X", handle 5, connId 12 and index
     * 3 the list gains ["X", "connections", "5", "12", "3"].
     */
    @Override
    public void addPathSegments(CrwsContext crwsContext, TaskContext ctx, List<String> segments) {
        segments.add(combId);
        segments.add("connections");
        segments.add(String.valueOf(handle));
        segments.add(String.valueOf(connId));
        segments.add(String.valueOf(index));
    }
    
    
    /**
     * Only the two flags shape the query: canShowIdsLine switches remMask between two constants
     * and withCoors switches ttDetails. The ttDetails sent with coordinates is the same value the
     * price-request param sends when its withCoors is set.
     */
    @Override
    public void addQueryParams(CrwsContext crwsContext, TaskContext ctx, Map<String, String> params) {
        params.put("remMask", String.valueOf(canShowIdsLine ? 1074328575 : 1073804287));
        if (withCoors) {
            params.put("ttDetails", String.valueOf(3170534137670967585L));
        } else {
            params.put("ttDetails", String.valueOf(2314991083395751971L));
        }
    }
    
    
    /**
     * Compares all seven fields and uses JourneyComparator.areEqual for the two strings. hashCode
     * folds in the same seven fields, so equal params produce equal hashes.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (!(obj instanceof CrwsConnections$CrwsGetConnectionTrainParam)) {
            return false;
        } else {
            CrwsConnections$CrwsGetConnectionTrainParam other = (CrwsConnections$CrwsGetConnectionTrainParam) obj;
            return JourneyComparator.areEqual(combId, other.combId) && handle == other.handle && connId == other.connId && index == other.index && JourneyComparator.areEqual(delayQuery, other.delayQuery) && withCoors == other.withCoors && canShowIdsLine == other.canShowIdsLine;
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
    public String getDelayQuery() {
        return delayQuery;
    }
    
    
    @Override
    public int getHandle() {
        return handle;
    }
    
    
    public int getIndex() {
        return index;
    }
    
    
    @Override
    public boolean getIsArr() {
        return false;
    }
    
    
    public boolean getWithCoors() {
        return withCoors;
    }
    
    
    /**
     * Starts from hashStep over combId and adds handle. Each later field is added after
     * multiplying the running value by 29, with delayQuery going through hashStep again and the
     * booleans counting as 1 or 0.
     */
    @Override
    public int hashCode() {
        int hash = com.albedor.threeds.sdk.infrastructure.DataHelpers.hashStep(493, 29, combId);
        hash = ((hash + handle) * 29 + connId) * 29 + index;
        hash = com.albedor.threeds.sdk.infrastructure.DataHelpers.hashStep(hash * 29, 29, delayQuery);
        return (hash + (withCoors ? 1 : 0)) * 29 + (canShowIdsLine ? 1 : 0);
    }
    
    
    public boolean isCanShowIdsLine() {
        return canShowIdsLine;
    }
    
    
    /**
     * The order here must match the ParcelReader constructor exactly, because the reader takes
     * values by position with no field names.
     */
    @Override
    public void save(ParcelWriter writer, int flags) {
        writer.write(combId);
        writer.write(handle);
        writer.write(connId);
        writer.write(this.index);
        writer.write(this.delayQuery);
        writer.write(this.withCoors);
        writer.write(this.canShowIdsLine);
    }
    
    
    /**
     * Copies every other field unchanged, so the same leg can be requested with or without
     * coordinates, which changes only ttDetails in the query.
     */
    @Override
    public CrwsConnections$CrwsGetConnectionTrainParam cloneWithCoors(boolean withCoors) {
        return new CrwsConnections$CrwsGetConnectionTrainParam(combId, handle, connId, index, delayQuery, withCoors, canShowIdsLine);
    }
    
    
    /**
     * Passes null infos, so the error result has no leg data for its infos-based getters to read.
     */
    @Override
    public CrwsConnections$CrwsGetConnectionTrainResult createErrorResult(CrwsContext ctx, TaskContext taskContext, TaskErrors$ITaskError error) {
        return new CrwsConnections$CrwsGetConnectionTrainResult(this, error, null);
    }
    
    
    @Override
    public CrwsConnections$CrwsGetConnectionTrainResult createResult(CrwsContext crwsContext, TaskContext ctx, JSONObject json) throws JSONException {
        return new CrwsConnections$CrwsGetConnectionTrainResult(this, json);
    }
    
    
    /**
     * Reads the fields back in the order save wrote them; reading one out of place would shift
     * every later value.
     */
    public CrwsConnections$CrwsGetConnectionTrainParam(ParcelReader reader) {
        combId = reader.readString();
        handle = reader.readInt();
        connId = reader.readInt();
        index = reader.readInt();
        delayQuery = reader.readString();
        withCoors = reader.readBoolean();
        canShowIdsLine = reader.readBoolean();
    }
}
