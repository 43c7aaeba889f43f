/*
 * Holds the reply to the price-request connection call as one CrwsConnectionInfo parsed from the
 * whole reply object. A valid result carries info and an invalid one carries null. save and both
 * constructors branch on isValidResult in the same way, so a parcel contains info exactly when the
 * base state marks the result valid.
 */
package cz.welnorex.jizdnirady.crws;

import cz.welnorex.jizdnirady.lib.task.TaskErrors$ITaskError;

import org.json.JSONException;
import org.json.JSONObject;

import parcel.ParcelCreator;
import parcel.ParcelReader;
import parcel.ParcelWriter;

public class CrwsConnections$CrwsGetConnectionWithPriceRequestResult extends CrwsBase$CrwsResult<CrwsConnections$CrwsGetConnectionWithPriceRequestParam>
{
    
    private final CrwsConnections$CrwsConnectionInfo info;
    
    
    public static final ParcelCreator CREATOR = new CrwsCreator(6);
    
    
    public CrwsConnections$CrwsGetConnectionWithPriceRequestResult(CrwsConnections$CrwsGetConnectionWithPriceRequestParam param, TaskErrors$ITaskError error, CrwsConnections$CrwsConnectionInfo info) {
        super(param, error);
        this.info = info;
    }
    
    
    public CrwsConnections$CrwsConnectionInfo getInfo() {
        return info;
    }
    
    
    @Override
    public void save(ParcelWriter writer, int flags) {
        // info follows the base state in the parcel, so the reader can decide from the restored
        // base whether to read it.
        super.save(writer, flags);
        if (isValidResult()) {
            writer.write(info, flags);
        }
        
    }
    
    
    public CrwsConnections$CrwsGetConnectionWithPriceRequestResult(CrwsConnections$CrwsGetConnectionWithPriceRequestParam param, JSONObject json) throws JSONException {
        super(param, json);
        if (isValidResult()) {
            // The whole reply object, not a nested field, goes to CrwsConnectionInfo, with true as
            // the second argument.
            info = new CrwsConnections$CrwsConnectionInfo(json, true);
        } else {
            info = null;
        }
        
    }
    
    
    public CrwsConnections$CrwsGetConnectionWithPriceRequestResult(ParcelReader reader) {
        super(reader);
        // isValidResult is checked after super(reader), at the same point where save wrote info
        // after super.save.
        if (isValidResult()) {
            info = (CrwsConnections$CrwsConnectionInfo) reader.readObject(CrwsConnections$CrwsConnectionInfo.CREATOR);
        } else {
            info = null;
        }
        
    }
}
