/*
 * Holds the outcome of the release request. All of its state, meaning the param and either an
 * error or the JSON answer, lives in the base result, and the three constructors pass straight
 * through to it.
 */
package cz.welnorex.jizdnirady.esws;

import cz.welnorex.jizdnirady.lib.task.TaskErrors$ITaskError;

import org.json.JSONObject;

import parcel.ParcelCreator;
import parcel.ParcelReader;
import parcel.ParcelWriter;

public class EswsTicket$EswsReleaseRefundResult extends EswsBase$EswsResult<EswsTicket$EswsReleaseRefundParam> {
    public static final ParcelCreator CREATOR = new EswsParcelCreator(7);

    public EswsTicket$EswsReleaseRefundResult(EswsTicket$EswsReleaseRefundParam param, TaskErrors$ITaskError error) {
        super(param, error);
    }

    @Override
    public void save(ParcelWriter pw, int flags) {
        super.save(pw, flags);
    }

    public EswsTicket$EswsReleaseRefundResult(EswsTicket$EswsReleaseRefundParam param, JSONObject json) {
        super(param, json);
    }

    public EswsTicket$EswsReleaseRefundResult(ParcelReader pr) {
        super(pr);
    }
}
