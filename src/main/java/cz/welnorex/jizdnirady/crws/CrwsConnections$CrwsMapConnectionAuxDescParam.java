/*
 * Describes one request for the description of a map connection. The path is built from combId,
 * and the query carries desc plus fixed remark and detail masks. A POST body asks for price
 * details, and for a return connection handle when one is known. The task layer turns a JSON reply
 * into a CrwsMapConnectionAuxDescResult through createResult, and a failure into one through
 * createErrorResult. Parcel save and the ParcelReader constructor write and read the five fields
 * in the same order, so both must change together.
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

public class CrwsConnections$CrwsMapConnectionAuxDescParam extends CrwsBase$CrwsParam {
    public static final ParcelCreator CREATOR = new CrwsParcelCreator(10);
    private final boolean canShowIdsLine;
    /**
     * Return connection handle sent in the POST body; the value -1 keeps it out of the body.
     */
    private final int connHandleThere;
    private final String combId;
    private final String desc;
    /**
     * Only affects the timeout; it takes no part in equals or hashCode.
     */
    private final boolean forDelayRefresh;

    public CrwsConnections$CrwsMapConnectionAuxDescParam(String combId, String desc, boolean forDelayRefresh, boolean canShowIdsLine, int connHandleThere) {
        this.combId = combId;
        this.desc = desc;
        this.forDelayRefresh = forDelayRefresh;
        this.canShowIdsLine = canShowIdsLine;
        this.connHandleThere = connHandleThere;
    }

    @Override
    public void addPathSegments(CrwsContext crwsContext, TaskContext taskContext, List<String> list) {
        // For combId "ABC" the segment list becomes ABC, connections, desc.
        list.add(this.combId);
        list.add("connections");
        list.add("desc");
    }

    @Override
    public void addQueryParams(CrwsContext crwsContext, TaskContext taskContext, Map<String, String> map) {
        map.put("desc", this.desc);
        // The remark mask depends only on whether ID lines may be shown, and destHandle is sent as
        // "0" in either case.
        if (this.canShowIdsLine) {
            map.put("remMask", String.valueOf(1091133954));
        } else {
            map.put("remMask", String.valueOf(1073766914));
        }
        map.put("destHandle", "0");
        map.put("ttDetails", String.valueOf(6926677514159724577L));
    }

    @Override
    public CrwsConnections$CrwsMapConnectionAuxDescResult createErrorResult(CrwsContext crwsContext, TaskContext taskContext, TaskErrors$ITaskError error) {
        // No info and handle 0, the same state the JSON constructor leaves for a reply that is not
        // valid.
        return new CrwsConnections$CrwsMapConnectionAuxDescResult(this, error, null, 0);
    }

    @Override
    public CrwsConnections$CrwsMapConnectionAuxDescResult createResult(CrwsContext crwsContext, TaskContext taskContext, JSONObject json) throws JSONException {
        return new CrwsConnections$CrwsMapConnectionAuxDescResult(this, json);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof CrwsConnections$CrwsMapConnectionAuxDescParam)) {
            return false;
        }
        CrwsConnections$CrwsMapConnectionAuxDescParam other = (CrwsConnections$CrwsMapConnectionAuxDescParam) obj;
        // Compares combId, desc, canShowIdsLine and connHandleThere, so two params that differ
        // only in forDelayRefresh count as equal.
        return JourneyComparator.equal(this.combId, other.combId) && JourneyComparator.equal(this.desc, other.desc) && this.canShowIdsLine == other.canShowIdsLine && this.connHandleThere == other.connHandleThere;
    }

    public String getCombId() {
        return this.combId;
    }

    public String getDesc() {
        return this.desc;
    }

    @Override
    public String getHttpMethod() {
        return "POST";
    }

    @Override
    public JSONObject getPostContent(TaskRequest taskRequest, TaskContext taskContext) {
        JSONObject json = new JSONObject();
        try {
            // With a handle of 7 the body is {"priceRequestInfo": {"priceDetails": 416,
            // "connHandleThere": 7}}, and with -1 the inner object has only priceDetails.
            JSONObject priceRequestInfo = new JSONObject();
            priceRequestInfo.put("priceDetails", 416);
            int connHandleThere = this.connHandleThere;
            // -1 means no return connection handle is known
            if (connHandleThere != -1) {
                priceRequestInfo.put("connHandleThere", connHandleThere);
            }
            json.put("priceRequestInfo", priceRequestInfo);
        } catch (JSONException e) {
            Logger.error("b", "Failed to create map connection aux desc request", e);
        }
        return json;
    }

    @Override
    public int getTimeout() {
        // A delay refresh gets 5000 instead of 60000, so such a request ends much sooner than a
        // full description request.
        return isForDelayRefresh() ? 5000 : 60000;
    }

    @Override
    public int hashCode() {
        // Mixes the same four fields that equals compares, so equal params always produce equal
        // hash codes.
        return (com.albedor.threeds.sdk.infrastructure.DataHelpers.hashStep(com.albedor.threeds.sdk.infrastructure.DataHelpers.hashStep(493, 29, this.combId), 29, this.desc) + (this.canShowIdsLine ? 1 : 0)) * 29 + this.connHandleThere;
    }

    public boolean isForDelayRefresh() {
        return this.forDelayRefresh;
    }

    @Override
    public void save(ParcelWriter parcelWriter, int i) {
        parcelWriter.write(this.combId);
        parcelWriter.write(this.desc);
        parcelWriter.write(this.forDelayRefresh);
        parcelWriter.write(this.canShowIdsLine);
        parcelWriter.write(this.connHandleThere);
    }

    public CrwsConnections$CrwsMapConnectionAuxDescParam(ParcelReader parcelReader) {
        this.combId = parcelReader.readString();
        this.desc = parcelReader.readString();
        this.forDelayRefresh = parcelReader.readBoolean();
        this.canShowIdsLine = parcelReader.readBoolean();
        this.connHandleThere = parcelReader.readInt();
    }
}
