/*
 * Describes a DELETE request for a customer's preferences, identified only by the customer id. The
 * id forms the path and the query stays empty. A reply or an error is wrapped in an
 * EswsDeleteCustomerPrefResult linked back to this request. The id alone drives equality, hashing
 * and the parcel form.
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

public class EswsCustomer$EswsDeleteCustomerPrefParam extends EswsBase$EswsParam {

    public static final ParcelCreator CREATOR = new EswsCreatorFactory(0);
    private final String customer;

    public EswsCustomer$EswsDeleteCustomerPrefParam(String customer) {
        this.customer = customer;
    }

    @Override
    public void addPathSegments(EswsContext context, TaskContext taskContext, List<String> pathSegments) {
        // Path order is the fixed first segment, "customer", the id, then "preference". No key
        // segment follows, unlike the single-preference read.
        pathSegments.add("ESWS-APP-ID-PLACEHOLDER");
        pathSegments.add("customer");
        pathSegments.add(this.customer);
        pathSegments.add("preference");
    }

    /**
     * The request sends no query values; only the path identifies what to delete.
     */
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
        String otherCustomer = ((EswsCustomer$EswsDeleteCustomerPrefParam) o).customer;
        // Two requests are equal when their ids are equal. Two null ids also count as equal, and a
        // null id never matches a non-null one.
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
        return "DELETE";
    }

    @Override
    public int hashCode() {
        String customer = this.customer;
        // Consistent with equals: equal ids give equal hashes, and a null id hashes to 0.
        if (customer != null) {
            return customer.hashCode();
        }
        return 0;
    }

    @Override
    public void save(ParcelWriter parcelWriter, int flags) {
        // The id is the only value written; the ParcelReader constructor reads back exactly this
        // one string.
        parcelWriter.write(this.customer);
    }

    @Override
    public EswsCustomer$EswsDeleteCustomerPrefResult createErrorResult(EswsContext context, TaskContext taskContext, TaskErrors$ITaskError error) {
        return new EswsCustomer$EswsDeleteCustomerPrefResult(this, error);
    }

    @Override
    public EswsCustomer$EswsDeleteCustomerPrefResult createResult(EswsContext context, TaskContext taskContext, JSONObject json) {
        return new EswsCustomer$EswsDeleteCustomerPrefResult(this, json);
    }

    public EswsCustomer$EswsDeleteCustomerPrefParam(ParcelReader parcelReader) {
        this.customer = parcelReader.readString();
    }
}
