/*
 * Describes the request that completes a refund named by a handle. It builds a POST whose path
 * ends in refund and the handle, adds no query parameters, and turns the server's answer into an
 * EswsRefundTicketFinishResult. The handle is its only state, and it drives the path, equality,
 * hashing and the parcel form. createResult and createErrorResult both pass this param on to the
 * result they build.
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

public class EswsTicket$EswsRefundTicketFinishParam extends EswsBase$EswsParam {
    public static final ParcelCreator CREATOR = new EswsParcelCreator(0);
    private final String refundHandle;

    public EswsTicket$EswsRefundTicketFinishParam(String refundHandle) {
        this.refundHandle = refundHandle;
    }

    @Override
    public void addPathSegments(EswsContext eswsContext, TaskContext ctx, List<String> pathSegments) {
        // The path is the fixed first segment, then "refund", then the handle, so a handle "h1"
        // gives the segments [fixed segment, refund, h1]. The release request builds the same path
        // and differs only in its HTTP method.
        pathSegments.add("00000000-0000-0000-0000-000000000000");
        pathSegments.add("refund");
        pathSegments.add(refundHandle);
    }

    @Override
    public void addQueryParams(EswsContext eswsContext, TaskContext ctx, Map<String, String> queryParams) {
    }

    @Override
    public boolean equals(Object o) {
        if(this == o) {
            return true;
        } else if(o != null && this.getClass() == o.getClass()) {
            EswsTicket$EswsRefundTicketFinishParam that = (EswsTicket$EswsRefundTicketFinishParam)o;
            // Two params are equal when both handles are null or when they match by String.equals.
            // hashCode below keeps the same rule by using 0 for a null handle.
            return this.refundHandle != null?this.refundHandle.equals(that.refundHandle):that.refundHandle == null;
        } else {
            return false;
        }
    }

    @Override
    public String getHttpMethod() {
        return "POST";
    }

    public String getRefundHandle() {
        return this.refundHandle;
    }

    @Override
    public int hashCode() {
        return this.refundHandle != null?this.refundHandle.hashCode():0;
    }

    @Override
    public void save(ParcelWriter pw, int flags) {
        pw.write(this.refundHandle);
    }

    @Override
    public EswsTicket$EswsRefundTicketFinishResult createErrorResult(EswsContext eswsContext, TaskContext ctx, TaskErrors$ITaskError te) {
        return new EswsTicket$EswsRefundTicketFinishResult(this, te, null);
    }

    @Override
    public EswsTicket$EswsRefundTicketFinishResult createResult(EswsContext eswsContext, TaskContext ctx, JSONObject json) throws JSONException {
        return new EswsTicket$EswsRefundTicketFinishResult(this, json);
    }

    public EswsTicket$EswsRefundTicketFinishParam(ParcelReader pr) {
        this.refundHandle = pr.readString();
    }
}
