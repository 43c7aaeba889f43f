package cz.welnorex.jizdnirady.esws;

import cz.welnorex.jizdnirady.lib.task.TaskContext;
import cz.welnorex.jizdnirady.lib.task.TaskErrors$ITaskError;
import cz.welnorex.jizdnirady.lib.task.TaskExecutor;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import parcel.ParcelCreator;
import parcel.ParcelReader;
import parcel.ParcelWriter;

/**
 * Request that activates one ticket: a POST to .../tickets/{ticketId}/activate with an empty JSON
 * body and no query parameters.
 */
public class EswsTicket$EswsActivateTicketParam extends EswsBase$EswsParam {

    /**
     * Each class in these files passes a different number to EswsParcelCreator.
     */
    public static final ParcelCreator CREATOR = new EswsParcelCreator(19);
    private final String ticketId;

    public EswsTicket$EswsActivateTicketParam(String ticketId) {
        this.ticketId = ticketId;
    }

    /**
     * Reads fields in the order save writes them, so the two must change together.
     */
    public EswsTicket$EswsActivateTicketParam(ParcelReader in) {
        ticketId = in.readString();
    }

    @Override
    public void addPathSegments(EswsContext eswsContext, TaskContext taskContext, List<String> pathSegments) {
        // Fixed first path segment, shared by every ticket request here.
        pathSegments.add("D0C5159B-8675-462E-AC7A-340662603DD6");
        pathSegments.add("tickets");
        pathSegments.add(ticketId);
        pathSegments.add("activate");
    }

    @Override
    public void addQueryParams(EswsContext eswsContext, TaskContext taskContext, Map<String, String> queryParams) {
    }

    @Override
    public EswsTicket$EswsActivateTicketResult createErrorResult(EswsContext eswsContext, TaskContext taskContext, TaskErrors$ITaskError taskError) {
        // An error result never carries a ticket.
        return new EswsTicket$EswsActivateTicketResult(this, taskError, null);
    }

    @Override
    public EswsTicket$EswsActivateTicketResult createResult(EswsContext eswsContext, TaskContext taskContext, JSONObject jsonObject) throws JSONException {
        return new EswsTicket$EswsActivateTicketResult(this, jsonObject);
    }

    @Override
    public String getHttpMethod() {
        return "POST";
    }

    @Override
    public JSONObject getPostContent(TaskExecutor taskExecutor, TaskContext taskContext) {
        return new JSONObject();
    }

    @Override
    public void save(ParcelWriter out, int flags) {
        out.write(ticketId);
    }
}
