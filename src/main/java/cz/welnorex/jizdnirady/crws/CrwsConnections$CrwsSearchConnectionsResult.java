/*
 * Holds the outcome of a connection search: the originating parameters together with either an
 * error or the parsed search information. The info is present only when isValidResult is true. It
 * is filled from JSON or a parcel under that same condition, and save writes it under that
 * condition too, so the parcel layout stays aligned with the reader. cloneWtSearchInfo keeps the
 * parameters and error and swaps in new info.
 */
package cz.welnorex.jizdnirady.crws;

import core.ParcelCreator;
import core.ParcelReader;
import core.ParcelWriter;
import cz.welnorex.jizdnirady.lib.task.TaskErrors$ITaskError;

import org.json.JSONException;
import org.json.JSONObject;

public class CrwsConnections$CrwsSearchConnectionsResult extends CrwsBase$CrwsResult<CrwsConnections$CrwsSearchConnectionsParam> {
    public static final ParcelCreator CREATOR = new CrwsCreators(18);
    /**
     * This is null whenever the result is not valid, for example when the result is built through
     * createErrorResult.
     */
    private final CrwsConnections$CrwsSearchConnectionInfo info;

    public CrwsConnections$CrwsSearchConnectionsResult(CrwsConnections$CrwsSearchConnectionsParam param, TaskErrors$ITaskError error, CrwsConnections$CrwsSearchConnectionInfo info) {
        super(param, error);
        this.info = info;
    }

    /**
     * Builds a new result rather than mutating this one; the parameters and error are carried over
     * unchanged.
     */
    public CrwsConnections$CrwsSearchConnectionsResult cloneWtSearchInfo(CrwsConnections$CrwsSearchConnectionInfo info) {
        return new CrwsConnections$CrwsSearchConnectionsResult(getParam(), getError(), info);
    }

    public CrwsConnections$CrwsSearchConnectionInfo getInfo() {
        return info;
    }

    @Override
    public void save(ParcelWriter parcelWriter, int n) {
        super.save(parcelWriter, n);
        // This condition mirrors the one in the parcel constructor; writing info for an invalid
        // result would misalign the next reader.
        if (isValidResult()) {
            parcelWriter.write(info, n);
        }
    }

    public CrwsConnections$CrwsSearchConnectionsResult(CrwsConnections$CrwsSearchConnectionsParam p, JSONObject json) throws JSONException {
        super(p, json);
        // isValidResult is consulted only after the superclass constructor has processed the JSON;
        // the search info is parsed from the same object.
        if (isValidResult()) {
            info = new CrwsConnections$CrwsSearchConnectionInfo(json);
        } else {
            info = null;
        }
    }

    public CrwsConnections$CrwsSearchConnectionsResult(ParcelReader parcelReader) {
        super(parcelReader);
        if (isValidResult()) {
            info = (CrwsConnections$CrwsSearchConnectionInfo) parcelReader.readObject(CrwsConnections$CrwsSearchConnectionInfo.CREATOR);
        } else {
            info = null;
        }
    }
}
