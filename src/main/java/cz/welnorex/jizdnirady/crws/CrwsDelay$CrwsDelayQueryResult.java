package cz.welnorex.jizdnirady.crws;

import cz.welnorex.jizdnirady.lib.task.TaskErrors$ITaskError;
import z7.ParcelCreator;
import z7.ParcelReader;
import z7.ParcelWriter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Result of a delay query. info is non-null only for a valid result, and is always null for an
 * error result.
 */
public class CrwsDelay$CrwsDelayQueryResult extends CrwsBase$CrwsResult<CrwsDelay$CrwsDelayQueryParam> {

    public CrwsDelay$CrwsDelayQueryResult(CrwsDelay$CrwsDelayQueryParam param, TaskErrors$ITaskError err, CrwsDelay$CrwsTrainPositionInfo info) {
        super(param, err);
        this.info = info;
    }

    public CrwsDelay$CrwsDelayQueryResult(CrwsDelay$CrwsDelayQueryParam param, JSONObject obj) throws JSONException {
        super(param, obj);
        if(this.isValidResult()) {
            info = new CrwsDelay$CrwsTrainPositionInfo(obj);
        } else {
            info = null;
        }
    }

    @Override
    public void save(ParcelWriter writer, int flags) {
        super.save(writer, flags);
        // info is written only for a valid result. The reader constructor applies the same check,
        // so the two must stay in step or the rest of the parcel is misread.
        if(this.isValidResult()) {
            writer.write(info, flags);
        }
    }

    public CrwsDelay$CrwsDelayQueryResult(ParcelReader reader) {
        // super(reader) must run first because it restores the state that isValidResult checks.
        super(reader);
        if(this.isValidResult()) {
            info = (CrwsDelay$CrwsTrainPositionInfo) reader.readObject(CrwsDelay$CrwsTrainPositionInfo.CREATOR);
        } else {
            info = null;
        }
    }

    public static final ParcelCreator CREATOR = new ParcelCreatorImpl(22);


    public CrwsDelay$CrwsTrainPositionInfo getInfo() {
        return info;
    }

    private final CrwsDelay$CrwsTrainPositionInfo info;
}
