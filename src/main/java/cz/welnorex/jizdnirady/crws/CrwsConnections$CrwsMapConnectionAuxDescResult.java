/*
 * Holds the reply to a map connection description request. For a valid result it keeps the parsed
 * connection list info and an integer handle taken from that info; otherwise both are empty. It is
 * built from JSON by the param's createResult, from an error by createErrorResult, or from a
 * parcel. save writes info and handle only for a valid result, and the parcel constructor reads
 * them back only under the same condition.
 */
package cz.welnorex.jizdnirady.crws;

import cz.welnorex.jizdnirady.lib.task.TaskErrors$ITaskError;

import log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

import parcel.ParcelCreator;
import parcel.ParcelReader;
import parcel.ParcelWriter;

public class CrwsConnections$CrwsMapConnectionAuxDescResult extends CrwsBase$CrwsResult<CrwsConnections$CrwsMapConnectionAuxDescParam> {
    private static final String LOG_TAG = "CrwsConnections$CrwsMapConnectionAuxDescResult";
    public static final ParcelCreator CREATOR = new CrwsParcelCreator(11);
    /**
     * Stays 0 whenever the result is not valid.
     */
    private final int handle;
    private final CrwsConnections$CrwsConnectionListInfo info;

    public CrwsConnections$CrwsMapConnectionAuxDescResult(CrwsConnections$CrwsMapConnectionAuxDescParam param, TaskErrors$ITaskError error, CrwsConnections$CrwsConnectionListInfo info, int handle) {
        super(param, error);
        this.info = info;
        this.handle = handle;
    }

    public int getHandle() {
        return this.handle;
    }

    public CrwsConnections$CrwsConnectionListInfo getInfo() {
        return this.info;
    }

    @Override
    public void save(ParcelWriter parcelWriter, int i) {
        super.save(parcelWriter, i);
        // Invalid results write only the base state; the ParcelReader constructor skips info and
        // handle on the same check, so the two must stay in step.
        if (isValidResult()) {
            parcelWriter.write(this.info, i);
            parcelWriter.write(this.handle);
        }
    }

    public CrwsConnections$CrwsMapConnectionAuxDescResult(CrwsConnections$CrwsMapConnectionAuxDescParam param, JSONObject json) throws JSONException {
        super(param, json);
        Logger.debug(LOG_TAG, json.toString());
        if (isValidResult()) {
            CrwsConnections$CrwsConnectionListInfo info = new CrwsConnections$CrwsConnectionListInfo(json);
            this.info = info;
            // The handle is delivered in the destination city field
            this.handle = Integer.parseInt(info.getDestCity());
            Logger.debug(LOG_TAG, "handle: " + this.handle);
            return;
        }
        this.info = null;
        this.handle = 0;
    }

    public CrwsConnections$CrwsMapConnectionAuxDescResult(ParcelReader parcelReader) {
        super(parcelReader);
        if (isValidResult()) {
            this.info = (CrwsConnections$CrwsConnectionListInfo) parcelReader.readObject(CrwsConnections$CrwsConnectionListInfo.CREATOR);
            this.handle = parcelReader.readInt();
            return;
        }
        this.info = null;
        this.handle = 0;
    }
}
