/*
 * Describes a GET request that fetches return data for one ticket on behalf of a customer. Its
 * hooks supply the path segments and query parameters, and turn either response JSON or a task
 * error into a result typed to this param. The ticket and customer ids are fixed at construction
 * and go through parcels in the same order.
 */
package cz.welnorex.jizdnirady.esws;

import cz.welnorex.jizdnirady.lib.task.TaskContext;
import cz.welnorex.jizdnirady.lib.task.TaskErrors$ITaskError;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import parcel.ParcelCreator;
import parcel.ParcelReader;
import parcel.ParcelWriter;

public class EswsTicket$EswsGetReturnOperationMaskParam extends EswsBase$EswsParam {

    public static final ParcelCreator CREATOR = new EswsParcelCreator(22);
    private final String ticketId;
    private final String customerId;

    public EswsTicket$EswsGetReturnOperationMaskParam(String ticketId, String customerId) {
        this.ticketId = ticketId;
        this.customerId = customerId;
    }

    public EswsTicket$EswsGetReturnOperationMaskParam(ParcelReader in) {
        ticketId = in.readString();
        customerId = in.readString();
    }

    @Override
    public void addPathSegments(EswsContext eswsContext, TaskContext taskContext, List<String> pathSegments) {
        // Segments are added in this order, so the path is the fixed leading segment, "tickets",
        // the ticket id, then "refund"; ticketId is added as it is, with no check.
        pathSegments.add("D0C5159B-8675-462E-AC7A-340662603DD6");
        pathSegments.add("tickets");
        pathSegments.add(ticketId);
        pathSegments.add("refund");
    }

    @Override
    public void addQueryParams(EswsContext eswsContext, TaskContext taskContext, Map<String, String> queryParams) {
        // customerId is passed to the map unchanged, even when it is null.
        queryParams.put("customerId", customerId);
    }

    @Override
    public EswsTicket$EswsGetReturnOperationMaskResult createErrorResult(EswsContext eswsContext, TaskContext taskContext, TaskErrors$ITaskError taskError) {
        // The error result is built with a null info object, so its getInfo returns null.
        return new EswsTicket$EswsGetReturnOperationMaskResult(this, taskError, null);
    }

    @Override
    public EswsTicket$EswsGetReturnOperationMaskResult createResult(EswsContext eswsContext, TaskContext taskContext, JSONObject jsonObject) {
        return new EswsTicket$EswsGetReturnOperationMaskResult(this, jsonObject);
    }

    @Override
    public String getHttpMethod() {
        return "GET";
    }

    @Override
    public void save(ParcelWriter out, int flags) {
        // The write order must match the ParcelReader constructor: ticketId first, then
        // customerId.
        out.write(ticketId);
        out.write(customerId);
    }
}
