/*
 * Wraps the outcome of the return-mask request. The base class keeps the originating param
 * together with either an error or the response state. An info object is built only when the base
 * reports a valid result. The same validity check guards both parcel reading and writing, so the
 * info slot appears in a parcel exactly when the result was valid.
 */
package cz.welnorex.jizdnirady.esws;

import cz.welnorex.jizdnirady.lib.task.TaskErrors$ITaskError;

import org.json.JSONObject;

import parcel.ParcelCreator;
import parcel.ParcelReader;
import parcel.ParcelWriter;

public class EswsTicket$EswsGetReturnOperationMaskResult extends EswsBase$EswsResult<EswsTicket$EswsGetReturnOperationMaskParam> {

    public static final ParcelCreator CREATOR = new EswsParcelCreator(23);
    private final EswsTicket$EswsGetReturnOperationMaskInfo info;

    public EswsTicket$EswsGetReturnOperationMaskResult(EswsTicket$EswsGetReturnOperationMaskParam param, TaskErrors$ITaskError taskError, EswsTicket$EswsGetReturnOperationMaskInfo info) {
        super(param, taskError);
        this.info = info;
    }

    public EswsTicket$EswsGetReturnOperationMaskResult(EswsTicket$EswsGetReturnOperationMaskParam param, JSONObject jsonObject) {
        super(param, jsonObject);
        // When the base marks the response invalid, info is left null, so callers must check
        // validity before using getInfo.
        if (this.isValidResult())
            this.info = new EswsTicket$EswsGetReturnOperationMaskInfo(jsonObject);
        else
            this.info = null;
    }

    public EswsTicket$EswsGetReturnOperationMaskResult(ParcelReader in) {
        super(in);
        // The base constructor has already restored the validity state, so this check repeats the
        // decision save made when writing and keeps the stream aligned.
        if (this.isValidResult())
            this.info = in.<EswsTicket$EswsGetReturnOperationMaskInfo, EswsTicket$EswsGetReturnOperationMaskInfo>readObject(EswsTicket$EswsGetReturnOperationMaskInfo.CREATOR);
        else
            this.info = null;
    }

    public EswsTicket$EswsGetReturnOperationMaskInfo getInfo() {
        return info;
    }

    @Override
    public void save(ParcelWriter out, int flags) {
        super.save(out, flags);
        // Nothing is written after the base state for an invalid result, which matches the null
        // info that the reader then assigns.
        if (this.isValidResult())
            out.write(info, flags);
    }
}
