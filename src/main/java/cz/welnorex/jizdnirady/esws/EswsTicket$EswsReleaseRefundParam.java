/*
 * Describes the request that releases a refund by its handle: a DELETE to the fixed first segment,
 * refund and the handle, with no query parameters. The answer becomes an EswsReleaseRefundResult,
 * which carries no payload beyond the base result. Both the error and JSON paths therefore pass on
 * only this param plus the error or the JSON.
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

public class EswsTicket$EswsReleaseRefundParam extends EswsBase$EswsParam {
    public static final ParcelCreator CREATOR = new EswsParcelCreator(6);
    private final String refundHandle;

    public EswsTicket$EswsReleaseRefundParam(String refundHandle) {
        this.refundHandle = refundHandle;
    }

    @Override
    public void addPathSegments(EswsContext eswsContext, TaskContext ctx, List<String> pathSegments) {
        pathSegments.add("00000000-0000-0000-0000-000000000000");
        pathSegments.add("refund");
        pathSegments.add(this.refundHandle);
    }

    @Override
    public void addQueryParams(EswsContext eswsContext, TaskContext ctx, Map<String, String> queryParams) {
    }

    @Override
    public boolean equals(Object o) {
        if(this == o) {
            return true;
        } else if(o != null && this.getClass() == o.getClass()) {
            EswsTicket$EswsReleaseRefundParam that = (EswsTicket$EswsReleaseRefundParam)o;
            // Equality and hashCode both depend only on the handle, with null handles equal to
            // each other and hashing to 0.
            return this.refundHandle != null?this.refundHandle.equals(that.refundHandle):that.refundHandle == null;
        } else {
            return false;
        }
    }

    /**
     * DELETE is what sets this request apart from the finish request, which builds its path from
     * the same three segments but uses POST.
     */
    @Override
    public String getHttpMethod() {
        return "DELETE";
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
    public EswsTicket$EswsReleaseRefundResult createErrorResult(EswsContext eswsContext, TaskContext ctx, TaskErrors$ITaskError te) {
        return new EswsTicket$EswsReleaseRefundResult(this, te);
    }

    /**
     * Unlike the finish and start params, this method does not declare JSONException, because the
     * result constructor it calls declares none.
     */
    @Override
    public EswsTicket$EswsReleaseRefundResult createResult(EswsContext eswsContext, TaskContext ctx, JSONObject json) {
        return new EswsTicket$EswsReleaseRefundResult(this, json);
    }

    public EswsTicket$EswsReleaseRefundParam(ParcelReader pr) {
        this.refundHandle = pr.readString();
    }
}
