/*
 * Describes a GET request for the details of one ticket, identified by its id. Its hooks add the
 * path segments and one fixed query parameter, and turn either the response JSON or a task error
 * into a ticket-info result. Only the ticket id is stored, and it is the only value written to and
 * read from parcels.
 */
package cz.welnorex.jizdnirady.esws;

import cz.welnorex.jizdnirady.lib.task.TaskContext;
import cz.welnorex.jizdnirady.lib.task.TaskErrors$ITaskError;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import parcel.ParcelCreator;
import parcel.ParcelReader;
import parcel.ParcelWriter;

public class EswsTicket$EswsGetTicketInfoParam extends EswsBase$EswsParam {

    public static final ParcelCreator CREATOR = new EswsParcelCreator(25);
    private final String ticketId;

    public EswsTicket$EswsGetTicketInfoParam(String ticketId) {
        this.ticketId = ticketId;
    }

    public EswsTicket$EswsGetTicketInfoParam(ParcelReader in) {
        ticketId = in.readString();
    }

    @Override
    public void addPathSegments(EswsContext eswsContext, TaskContext taskContext, List<String> pathSegments) {
        // Builds the fixed leading segment, "tickets" and the ticket id, the same prefix that the
        // refund request extends with "refund".
        pathSegments.add("D0C5159B-8675-462E-AC7A-340662603DD6");
        pathSegments.add("tickets");
        pathSegments.add(ticketId);
    }

    @Override
    public void addQueryParams(EswsContext eswsContext, TaskContext taskContext, Map<String, String> queryParams) {
        // withAttachments is always sent as the string "true"; nothing here lets the caller change
        // it.
        queryParams.put("withAttachments", "true");
    }

    @Override
    public EswsTicket$EswsGetTicketInfoResult createErrorResult(EswsContext eswsContext, TaskContext taskContext, TaskErrors$ITaskError taskError) {
        // The error result carries a null info object.
        return new EswsTicket$EswsGetTicketInfoResult(this, taskError, null);
    }

    @Override
    public EswsTicket$EswsGetTicketInfoResult createResult(EswsContext eswsContext, TaskContext taskContext, JSONObject jsonObject) throws JSONException {
        // createResult declares JSONException, so a parse failure while building the result
        // reaches the caller instead of becoming an error result.
        return new EswsTicket$EswsGetTicketInfoResult(this, jsonObject);
    }

    @Override
    public String getHttpMethod() {
        return "GET";
    }

    @Override
    public void save(ParcelWriter out, int flags) {
        out.write(ticketId);
    }
}
