/*
 * Holds the reply to a connections-page request as one CrwsConnectionListInfo parsed from the
 * whole reply object, or null when the result is not valid. save and the parcel constructor check
 * isValidResult at the same point, after the base state. info is therefore written and read back
 * only for valid results.
 */
package cz.welnorex.jizdnirady.crws;

import cz.welnorex.jizdnirady.lib.task.TaskErrors$ITaskError;

import org.json.JSONException;
import org.json.JSONObject;

import parcel.ParcelCreator;
import parcel.ParcelReader;
import parcel.ParcelWriter;

public class CrwsConnections$CrwsGetConnectionsPageResult extends CrwsBase$CrwsResult<CrwsConnections$CrwsGetConnectionsPageParam>
{
    
    private final CrwsConnections$CrwsConnectionListInfo info;
    
    private t5.i_2 tripsForMap;
    
    
    public static final ParcelCreator CREATOR = new CrwsCreator(8);
    
    
    public CrwsConnections$CrwsGetConnectionsPageResult(CrwsConnections$CrwsGetConnectionsPageParam param, TaskErrors$ITaskError error, CrwsConnections$CrwsConnectionListInfo info) {
        super(param, error);
        this.info = info;
    }
    
    
    public CrwsConnections$CrwsConnectionListInfo getInfo() {
        return info;
    }
    
    
    @Override
    public void save(ParcelWriter writer, int flags) {
        // The base state is written first, so the reader can restore it and decide from it whether
        // info follows.
        super.save(writer, flags);
        if (this.isValidResult()) {
            writer.write(this.info, flags);
        }
        
    }
    
    
    public CrwsConnections$CrwsGetConnectionsPageResult(CrwsConnections$CrwsGetConnectionsPageParam param, JSONObject json) throws JSONException {
        super(param, json);
        if (this.isValidResult()) {
            // The whole reply object is handed to CrwsConnectionListInfo.
            info = new CrwsConnections$CrwsConnectionListInfo(json);
        } else {
            info = null;
        }
        
    }
    
    
    public CrwsConnections$CrwsGetConnectionsPageResult(ParcelReader reader) {
        super(reader);
        // Reads info only when valid, matching save, which wrote it only in that case.
        if (isValidResult()) {
            info = (CrwsConnections$CrwsConnectionListInfo) reader.readObject(CrwsConnections$CrwsConnectionListInfo.CREATOR);
        } else {
            info = null;
        }
        
    }
}
