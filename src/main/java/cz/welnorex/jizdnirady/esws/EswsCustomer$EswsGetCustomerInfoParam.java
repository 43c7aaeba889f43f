/*
 * Describes a GET request for one customer's details, identified by the customer id in the path,
 * with no query values. A JSON reply becomes an EswsGetCustomerInfoResult that parses login
 * details from it. An error becomes the same result type with no details. Equality, hashing and
 * the parcel form depend on the id alone.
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

public class EswsCustomer$EswsGetCustomerInfoParam extends EswsBase$EswsParam {

    public static final ParcelCreator CREATOR = new EswsCreatorFactory(3);
    private final String customer;

    public EswsCustomer$EswsGetCustomerInfoParam(String customer) {
        this.customer = customer;
    }

    @Override
    public void addPathSegments(EswsContext context, TaskContext taskContext, List<String> pathSegments) {
        // Segments are appended in order: the fixed first segment, "customer", then the id as
        // given, with no null check.
        pathSegments.add("ESWS-APP-ID-PLACEHOLDER");
        pathSegments.add("customer");
        pathSegments.add(this.customer);
    }

    @Override
    public void addQueryParams(EswsContext context, TaskContext taskContext, Map<String, String> queryParams) {
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        String customer = this.customer;
        String otherCustomer = ((EswsCustomer$EswsGetCustomerInfoParam) o).customer;
        // Equal when the ids are equal or both null; a null id never equals a non-null one.
        if (customer != null) {
            return customer.equals(otherCustomer);
        }
        if (otherCustomer == null) {
            return true;
        }
        return false;
    }

    public String getCustomer() {
        return this.customer;
    }

    @Override
    public String getHttpMethod() {
        return "GET";
    }

    @Override
    public int hashCode() {
        // Consistent with equals: the id's hash, or 0 for a null id.
        String customer = this.customer;
        if (customer != null) {
            return customer.hashCode();
        }
        return 0;
    }

    @Override
    public void save(ParcelWriter parcelWriter, int flags) {
        parcelWriter.write(this.customer);
    }

    @Override
    public EswsCustomer$EswsGetCustomerInfoResult createErrorResult(EswsContext context, TaskContext taskContext, TaskErrors$ITaskError error) {
        return new EswsCustomer$EswsGetCustomerInfoResult(this, error, (EswsCustomer$EswsLoginInfo) null);
    }

    @Override
    public EswsCustomer$EswsGetCustomerInfoResult createResult(EswsContext context, TaskContext taskContext, JSONObject json) throws JSONException {
        return new EswsCustomer$EswsGetCustomerInfoResult(this, json);
    }

    public EswsCustomer$EswsGetCustomerInfoParam(ParcelReader parcelReader) {
        this.customer = parcelReader.readString();
    }
}
