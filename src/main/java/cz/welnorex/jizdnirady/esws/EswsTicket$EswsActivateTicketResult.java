package cz.welnorex.jizdnirady.esws;

import cz.welnorex.jizdnirady.lib.task.TaskErrors$ITaskError;

import org.json.JSONException;
import org.json.JSONObject;

import parcel.ParcelCreator;
import parcel.ParcelReader;
import parcel.ParcelWriter;

/**
 * Outcome of ticket activation. It holds the returned ticket only when the result is valid;
 * otherwise the ticket is null.
 */
public class EswsTicket$EswsActivateTicketResult extends EswsBase$EswsResult<EswsTicket$EswsActivateTicketParam> {

    public static final ParcelCreator CREATOR = new EswsParcelCreator(20);
    private final EswsBasket$EswsBasketTicketsInfo ticket;

    public EswsTicket$EswsActivateTicketResult(EswsTicket$EswsActivateTicketParam param, TaskErrors$ITaskError taskError, EswsBasket$EswsBasketTicketsInfo ticket) {
        super(param, taskError);
        this.ticket = ticket;
    }

    public EswsTicket$EswsActivateTicketResult(EswsTicket$EswsActivateTicketParam param, JSONObject jsonObject) throws JSONException {
        super(param, jsonObject);
        // The whole response object is parsed as the ticket, not a nested field.
        if (this.isValidResult())
            this.ticket = new EswsBasket$EswsBasketTicketsInfo(jsonObject);
        else
            this.ticket = null;
    }

    public EswsTicket$EswsActivateTicketResult(ParcelReader in) {
        super(in);
        // Must mirror save: the ticket is in the parcel only when the restored base state is
        // valid.
        if (this.isValidResult())
            this.ticket = in.<EswsBasket$EswsBasketTicketsInfo, EswsBasket$EswsBasketTicketsInfo>readObject(EswsBasket$EswsBasketTicketsInfo.CREATOR);
        else
            this.ticket = null;
    }

    public EswsBasket$EswsBasketTicketsInfo getTicket() {
        return ticket;
    }

    @Override
    public void save(ParcelWriter out, int flags) {
        super.save(out, flags);
        if (this.isValidResult())
            out.write(ticket, flags);
    }
}
