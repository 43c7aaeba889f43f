/*
 * Describes a request that saves a customer's preferences together as a RequestBody rather than as
 * query parameters. The path is the fixed first segment, "customer", the customer id and
 * "preference", and the method is POST. Replies and errors become an
 * EswsCustomer$EswsSaveCustomerPrefsResult with no fields beyond the base. Unlike the string-only
 * params, the body is parceled together with its type name, so the reader can restore it without
 * knowing its class in advance.
 */
package cz.welnorex.jizdnirady.esws;

import cz.welnorex.jizdnirady.lib.task.TaskContext;
import cz.welnorex.jizdnirady.lib.task.TaskErrors$ITaskError;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import parcel.ParcelCreator;
import parcel.ParcelReader;
import parcel.ParcelWriter;
import request.RequestBody;

public class EswsCustomer$EswsSaveCustomerPrefsParam extends EswsBase$EswsParam {

    private final String customer;
    private final RequestBody requestBody;

    public EswsCustomer$EswsSaveCustomerPrefsParam(String customer, RequestBody requestBody) {
        this.customer = customer;
        this.requestBody = requestBody;
    }

    public String getCustomer() {
        return customer;
    }

    public RequestBody getRequestBody() {
        return requestBody;
    }

    @Override
    public String getHttpMethod() {
        return "POST";
    }

    @Override
    public void addPathSegments(EswsContext eswsContext, TaskContext context, List<String> pathSegments) {
        pathSegments.add("YOUR_ESWS_API_KEY");
        pathSegments.add("customer");
        pathSegments.add(customer);
        pathSegments.add("preference");
    }

    @Override
    public void addQueryParams(EswsContext eswsContext, TaskContext context, Map<String, String> queryParams) {

    }

    @Override
    public EswsCustomer$EswsSaveCustomerPrefsResult createErrorResult(EswsContext eswsContext, TaskContext context, TaskErrors$ITaskError error) {
        return new EswsCustomer$EswsSaveCustomerPrefsResult(this, error);
    }

    @Override
    public EswsCustomer$EswsSaveCustomerPrefsResult createResult(EswsContext eswsContext, TaskContext context, JSONObject root) {
        return new EswsCustomer$EswsSaveCustomerPrefsResult(this, root);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        EswsCustomer$EswsSaveCustomerPrefsParam that = (EswsCustomer$EswsSaveCustomerPrefsParam) o;

        if (customer != null ? !customer.equals(that.customer) : that.customer != null) return false;
        return !(requestBody != null ? !requestBody.equals(that.requestBody) : that.requestBody != null);

    }

    @Override
    public int hashCode() {
        int result = customer != null ? customer.hashCode() : 0;
        result = 31 * result + (requestBody != null ? requestBody.hashCode() : 0);
        return result;
    }

    @Override
    public void save(ParcelWriter out, int flags) {
        out.write(customer);
        // writeWithName pairs with readParcelableWithName in the parcel constructor, and the
        // customer string must come first on both sides.
        out.writeWithName(requestBody, flags);
    }

    public static final ParcelCreator CREATOR = new EswsCustomerCreator(6);

    public EswsCustomer$EswsSaveCustomerPrefsParam(ParcelReader in) {
        customer = in.readString();
        // The cast expects a RequestBody at this position, as save writes it there.
        requestBody = (RequestBody) in.readParcelableWithName();
    }
}
