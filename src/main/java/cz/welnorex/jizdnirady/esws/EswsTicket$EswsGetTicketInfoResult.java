/*
 * Holds the outcome of the ticket-info request. The base class keeps the param and either the
 * error or the response state, and a basket ticket object parsed from the whole response body is
 * kept only when the result is valid. Parceling writes the info after the base state, under the
 * same validity check that the reading constructor applies.
 */
package cz.welnorex.jizdnirady.esws;

import cz.welnorex.jizdnirady.lib.task.TaskErrors$ITaskError;

import org.json.JSONException;
import org.json.JSONObject;

import parcel.ParcelCreator;
import parcel.ParcelReader;
import parcel.ParcelWriter;

public class EswsTicket$EswsGetTicketInfoResult extends EswsBase$EswsResult<EswsTicket$EswsGetTicketInfoParam> {

    public static final ParcelCreator CREATOR = new EswsParcelCreator(26);
    private final EswsBasket$EswsBasketTicketsInfo info;

    public EswsTicket$EswsGetTicketInfoResult(EswsTicket$EswsGetTicketInfoParam param, TaskErrors$ITaskError taskError, EswsBasket$EswsBasketTicketsInfo info) {
        super(param, taskError);
        this.info = info;
    }

    public EswsTicket$EswsGetTicketInfoResult(EswsTicket$EswsGetTicketInfoParam param, JSONObject jsonObject) throws JSONException {
        super(param, jsonObject);
        // The whole response object, not a nested key, goes to EswsBasket$EswsBasketTicketsInfo;
        // for an invalid result info stays null.
        if (this.isValidResult())
            this.info = new EswsBasket$EswsBasketTicketsInfo(jsonObject);
        else
            this.info = null;
    }

    public EswsTicket$EswsGetTicketInfoResult(ParcelReader in) {
        super(in);
        // The read is skipped when the result is invalid, which keeps the stream aligned with
        // save, since save writes nothing after the base state in that case.
        if (this.isValidResult())
            this.info = in.<EswsBasket$EswsBasketTicketsInfo, EswsBasket$EswsBasketTicketsInfo>readObject(EswsBasket$EswsBasketTicketsInfo.CREATOR);
        else
            this.info = null;
    }

    public EswsBasket$EswsBasketTicketsInfo getInfo() {
        return info;
    }

    @Override
    public void save(ParcelWriter out, int flags) {
        super.save(out, flags);
        // Base state must be written first because the parcel constructor calls super(in) before
        // it reads the info.
        if (this.isValidResult())
            out.write(info, flags);
    }
}
