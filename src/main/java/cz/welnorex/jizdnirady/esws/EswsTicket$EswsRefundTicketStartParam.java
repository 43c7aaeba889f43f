/*
 * Describes the request that begins a refund of one ticket for one customer under a numbered
 * operation. It sends a POST whose path carries the ticket id and the operation, with the customer
 * id as a query parameter. The server's answer becomes an EswsRefundTicketStartResult, whose
 * refund info includes a refund handle. All three fields feed the path, query, equality, hashing
 * and parcel form.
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

public class EswsTicket$EswsRefundTicketStartParam extends EswsBase$EswsParam {
    public static final ParcelCreator CREATOR = new EswsParcelCreator(3);
    private final String ticketId;
    private final String customerId;
    private final int operation;

    public EswsTicket$EswsRefundTicketStartParam(String ticketId, String customerId, int operation) {
        this.ticketId = ticketId;
        this.customerId = customerId;
        this.operation = operation;
    }

    @Override
    public void addPathSegments(EswsContext eswsContext, TaskContext ctx, List<String> pathSegments) {
        pathSegments.add("00000000-0000-0000-0000-000000000000");
        pathSegments.add("tickets");
        pathSegments.add(this.ticketId);
        pathSegments.add("refund");
        pathSegments.add(String.valueOf(this.operation));
    }

    @Override
    public void addQueryParams(EswsContext eswsContext, TaskContext ctx, Map<String, String> queryParams) {
        // customerId goes in the query rather than the path, and it is the only query parameter.
        queryParams.put("customerId", this.customerId);
    }

    @Override
    public boolean equals(Object o) {
        if(this == o) {
            return true;
        } else if(o != null && this.getClass() == o.getClass()) {
            EswsTicket$EswsRefundTicketStartParam that = (EswsTicket$EswsRefundTicketStartParam)o;
            // The cheap int comparison runs first. Then ticketId and customerId are compared
            // null-safely, and each pair matches when both are null or both are equal.
            if(this.operation != that.operation) {
                return false;
            } else {
                if(this.ticketId != null) {
                    if(!this.ticketId.equals(that.ticketId)) {
                        return false;
                    }
                } else if(that.ticketId != null) {
                    return false;
                }

                return this.customerId != null?this.customerId.equals(that.customerId):that.customerId == null;
            }
        } else {
            return false;
        }
    }

    public String getCustomerId() {
        return this.customerId;
    }

    @Override
    public String getHttpMethod() {
        return "POST";
    }

    public int getOperation() {
        return this.operation;
    }

    public String getTicketId() {
        return this.ticketId;
    }

    @Override
    public int hashCode() {
        // Combines the fields with the usual 31 multiplier, using 0 for a null string. For
        // example, a null ticketId and customerId with operation 2 give 31*(31*0+0)+2 = 2.
        int result = this.ticketId != null?this.ticketId.hashCode():0;
        result = 31 * result + (this.customerId != null?this.customerId.hashCode():0);
        result = 31 * result + this.operation;
        return result;
    }

    @Override
    public void save(ParcelWriter pw, int flags) {
        pw.write(this.ticketId);
        pw.write(this.customerId);
        pw.write(this.operation);
    }

    @Override
    public EswsTicket$EswsRefundTicketStartResult createErrorResult(EswsContext eswsContext, TaskContext ctx, TaskErrors$ITaskError te) {
        return new EswsTicket$EswsRefundTicketStartResult(this, te, null);
    }

    @Override
    public EswsTicket$EswsRefundTicketStartResult createResult(EswsContext eswsContext, TaskContext ctx, JSONObject json) throws JSONException {
        return new EswsTicket$EswsRefundTicketStartResult(this, json);
    }

    public EswsTicket$EswsRefundTicketStartParam(ParcelReader pr) {
        this.ticketId = pr.readString();
        this.customerId = pr.readString();
        this.operation = pr.readInt();
    }
}
