/*
 * Holds the outcome of the refund-finish request. The base result keeps the param and either an
 * error or the parsed JSON, and refund info is kept only when isValidResult() holds. The error
 * path passes null info, while the JSON path parses the info from the same object the base saw.
 */
package cz.welnorex.jizdnirady.esws;

import cz.welnorex.jizdnirady.lib.task.TaskErrors$ITaskError;

import org.json.JSONException;
import org.json.JSONObject;

import parcel.ParcelCreator;
import parcel.ParcelReader;
import parcel.ParcelWriter;

public class EswsTicket$EswsRefundTicketFinishResult extends EswsBase$EswsResult<EswsTicket$EswsRefundTicketFinishParam> {
    public static final ParcelCreator CREATOR = new EswsParcelCreator(1);
    private final EswsTicket$EswsRefundTicketInfo info;

    public EswsTicket$EswsRefundTicketFinishResult(EswsTicket$EswsRefundTicketFinishParam param, TaskErrors$ITaskError error, EswsTicket$EswsRefundTicketInfo info) {
        super(param, error);
        this.info = info;
    }

    public EswsTicket$EswsRefundTicketInfo getInfo() {
        return this.info;
    }

    @Override
    public void save(ParcelWriter pw, int flags) {
        super.save(pw, flags);
        // Info follows the base data only for a valid result. The ParcelReader constructor applies
        // the same isValidResult() test after super(pr), so the two sides stay aligned.
        if(this.isValidResult()) {
            pw.write(this.info, flags);
        }

    }

    public EswsTicket$EswsRefundTicketFinishResult(EswsTicket$EswsRefundTicketFinishParam param, JSONObject json) throws JSONException {
        super(param, json);
        if(this.isValidResult()) {
            // The info is read from the top level of the response object, not from a nested key.
            this.info = new EswsTicket$EswsRefundTicketInfo(json);
        } else {
            this.info = null;
        }

    }

    public EswsTicket$EswsRefundTicketFinishResult(ParcelReader pr) {
        super(pr);
        if(this.isValidResult()) {
            this.info = (EswsTicket$EswsRefundTicketInfo)pr.readObject(EswsTicket$EswsRefundTicketInfo.CREATOR);
        } else {
            this.info = null;
        }

    }
}
