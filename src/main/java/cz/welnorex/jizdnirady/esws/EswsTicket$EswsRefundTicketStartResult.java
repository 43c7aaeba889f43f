/*
 * Holds the outcome of the refund-start request. It pairs the param and the error or JSON answer
 * kept by the base result with refund info that exists only for a valid result. createErrorResult
 * passes null info, the JSON constructor parses info from the top-level response object, and the
 * parcel form keeps info under the same validity test.
 */
package cz.welnorex.jizdnirady.esws;

import cz.welnorex.jizdnirady.lib.task.TaskErrors$ITaskError;

import org.json.JSONException;
import org.json.JSONObject;

import parcel.ParcelCreator;
import parcel.ParcelReader;
import parcel.ParcelWriter;

public class EswsTicket$EswsRefundTicketStartResult extends EswsBase$EswsResult<EswsTicket$EswsRefundTicketStartParam> {
    public static final ParcelCreator CREATOR = new EswsParcelCreator(4);
    private final EswsTicket$EswsRefundTicketInfo info;

    public EswsTicket$EswsRefundTicketStartResult(EswsTicket$EswsRefundTicketStartParam param, TaskErrors$ITaskError error, EswsTicket$EswsRefundTicketInfo info) {
        super(param, error);
        this.info = info;
    }

    public EswsTicket$EswsRefundTicketInfo getInfo() {
        return this.info;
    }

    @Override
    public void save(ParcelWriter pw, int flags) {
        super.save(pw, flags);
        // Info is written only for a valid result, and the ParcelReader constructor reads it only
        // under the same test after super(pr). A change to either side must be mirrored in the
        // other.
        if(this.isValidResult()) {
            pw.write(this.info, flags);
        }

    }

    public EswsTicket$EswsRefundTicketStartResult(EswsTicket$EswsRefundTicketStartParam param, JSONObject json) throws JSONException {
        super(param, json);
        if(this.isValidResult()) {
            this.info = new EswsTicket$EswsRefundTicketInfo(json);
        } else {
            this.info = null;
        }

    }

    public EswsTicket$EswsRefundTicketStartResult(ParcelReader pr) {
        super(pr);
        if(this.isValidResult()) {
            this.info = (EswsTicket$EswsRefundTicketInfo)pr.readObject(EswsTicket$EswsRefundTicketInfo.CREATOR);
        } else {
            this.info = null;
        }

    }
}
