/*
 * Holds the reply to a train description request as parsed connection list info, which stays null
 * when the result is not valid. Info is parsed from JSON only for a valid result. save and the
 * parcel constructor write and read it only under that same check.
 */
package cz.welnorex.jizdnirady.crws;

import cz.welnorex.jizdnirady.lib.task.TaskErrors$ITaskError;

import org.json.JSONException;
import org.json.JSONObject;

import parcel.ParcelCreator;
import parcel.ParcelReader;
import parcel.ParcelWriter;

public class CrwsConnections$CrwsMapConnectionTrainAuxDescResult extends CrwsBase$CrwsResult<CrwsConnections$CrwsMapConnectionTrainAuxDescParam> {
    public static final ParcelCreator CREATOR = new CrwsParcelCreator(13);
    private final CrwsConnections$CrwsConnectionListInfo info;

    public CrwsConnections$CrwsMapConnectionTrainAuxDescResult(CrwsConnections$CrwsMapConnectionTrainAuxDescParam param, TaskErrors$ITaskError error, CrwsConnections$CrwsConnectionListInfo info) {
        super(param, error);
        this.info = info;
    }

    public CrwsConnections$CrwsConnectionListInfo getInfo() {
        return this.info;
    }

    @Override
    public void save(ParcelWriter parcelWriter, int i) {
        super.save(parcelWriter, i);
        // Only valid results carry info in the parcel; the reader constructor skips it on the same
        // condition, so both sides must agree.
        if (isValidResult()) {
            parcelWriter.write(this.info, i);
        }
    }

    public CrwsConnections$CrwsMapConnectionTrainAuxDescResult(CrwsConnections$CrwsMapConnectionTrainAuxDescParam param, JSONObject json) throws JSONException {
        super(param, json);
        if (isValidResult()) {
            this.info = new CrwsConnections$CrwsConnectionListInfo(json);
        } else {
            this.info = null;
        }
    }

    public CrwsConnections$CrwsMapConnectionTrainAuxDescResult(ParcelReader parcelReader) {
        super(parcelReader);
        if (isValidResult()) {
            this.info = (CrwsConnections$CrwsConnectionListInfo) parcelReader.readObject(CrwsConnections$CrwsConnectionListInfo.CREATOR);
        } else {
            this.info = null;
        }
    }
}
