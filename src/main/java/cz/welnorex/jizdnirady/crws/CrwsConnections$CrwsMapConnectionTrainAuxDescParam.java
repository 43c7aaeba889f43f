/*
 * Describes a request for the description of one train within a connection. The train is addressed
 * in the URL path by combId, connection handle, connection id and index. The query carries desc, a
 * remark mask chosen by canShowIdsLine, and a fixed details value. createResult and
 * createErrorResult turn the reply or a failure into a CrwsMapConnectionTrainAuxDescResult. The
 * combId and handle getters override the parent CrwsConnectionHandleParam, and parcel save and the
 * ParcelReader constructor keep the six fields in one order.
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

public class CrwsConnections$CrwsMapConnectionTrainAuxDescParam extends CrwsConnections$CrwsConnectionHandleParam {
    public static final ParcelCreator CREATOR = new CrwsParcelCreator(12);
    private final boolean canShowIdsLine;
    private final String combId;
    private final int connId;
    private final String desc;
    private final int handle;
    private final int index;

    public CrwsConnections$CrwsMapConnectionTrainAuxDescParam(String combId, int handle, int connId, int index, boolean canShowIdsLine, String desc) {
        this.combId = combId;
        this.handle = handle;
        this.connId = connId;
        this.index = index;
        this.canShowIdsLine = canShowIdsLine;
        this.desc = desc;
    }

    @Override
    public void addPathSegments(CrwsContext crwsContext, TaskContext taskContext, List<String> list) {
        // For combId "C", handle 5, connId 12 and index 0, the segments are C, connections, 5, 12,
        // 0, desc.
        list.add(this.combId);
        list.add("connections");
        list.add(String.valueOf(this.handle));
        list.add(String.valueOf(this.connId));
        list.add(String.valueOf(this.index));
        list.add("desc");
    }

    @Override
    public void addQueryParams(CrwsContext crwsContext, TaskContext taskContext, Map<String, String> map) {
        map.put("desc", this.desc);
        // The mask is chosen only by canShowIdsLine; unlike the connection-level request, no
        // destHandle parameter is sent.
        map.put("remMask", String.valueOf(this.canShowIdsLine ? 1091133440 : 1090609152));
        map.put("ttDetails", String.valueOf(2604417590765813793L));
    }

    @Override
    public CrwsConnections$CrwsMapConnectionTrainAuxDescResult createErrorResult(CrwsContext crwsContext, TaskContext taskContext, TaskErrors$ITaskError error) {
        // An error result carries no info.
        return new CrwsConnections$CrwsMapConnectionTrainAuxDescResult(this, error, null);
    }

    @Override
    public CrwsConnections$CrwsMapConnectionTrainAuxDescResult createResult(CrwsContext crwsContext, TaskContext taskContext, JSONObject json) throws JSONException {
        return new CrwsConnections$CrwsMapConnectionTrainAuxDescResult(this, json);
    }

    @Override
    public String getCombId() {
        return this.combId;
    }

    public int getConnId() {
        return this.connId;
    }

    public String getDesc() {
        return this.desc;
    }

    @Override
    public int getHandle() {
        return this.handle;
    }

    public int getIndex() {
        return this.index;
    }

    public boolean isCanShowIdsLine() {
        return this.canShowIdsLine;
    }

    @Override
    public void save(ParcelWriter parcelWriter, int i) {
        parcelWriter.write(this.combId);
        parcelWriter.write(this.handle);
        parcelWriter.write(this.connId);
        parcelWriter.write(this.index);
        parcelWriter.write(this.canShowIdsLine);
        parcelWriter.write(this.desc);
    }

    public CrwsConnections$CrwsMapConnectionTrainAuxDescParam(ParcelReader parcelReader) {
        this.combId = parcelReader.readString();
        this.handle = parcelReader.readInt();
        this.connId = parcelReader.readInt();
        this.index = parcelReader.readInt();
        this.canShowIdsLine = parcelReader.readBoolean();
        this.desc = parcelReader.readString();
    }
}
