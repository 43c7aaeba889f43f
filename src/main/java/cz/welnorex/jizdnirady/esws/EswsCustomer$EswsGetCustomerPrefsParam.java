/*
 * Describes the request that reads a customer's preferences. The path is a fixed leading segment,
 * then "customer", the customer identifier and "preference". It sends no query parameters, uses
 * GET, and turns the JSON reply or an error into an EswsCustomer$EswsGetCustomerPrefsResult. The
 * customer string is the only state: it decides equality and hashing, and it is the only value
 * written to and read back from a parcel.
 */
package cz.welnorex.jizdnirady.esws;

import cz.welnorex.jizdnirady.lib.task.TaskContext;
import cz.welnorex.jizdnirady.lib.task.TaskErrors$ITaskError;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import parcel.ApiCreator;
import parcel.ParcelReader;
import parcel.ParcelWriter;

public class EswsCustomer$EswsGetCustomerPrefsParam extends EswsBase$EswsParam {
    private final String customer;
    public static final ApiCreator CREATOR;

    public EswsCustomer$EswsGetCustomerPrefsParam(String customer) {
        this.customer = customer;
    }

    @Override
    public void addPathSegments(EswsContext eswsContext, TaskContext taskContext, List<String> pathSegments) {
        pathSegments.add("D0C5159B-8675-462E-AC7A-340662603DD6");
        pathSegments.add("customer");
        // The identifier is its own segment, so customer "c1" appends the fixed segment,
        // "customer", "c1" and "preference" after any segments already in the list.
        pathSegments.add(this.customer);
        pathSegments.add("preference");
    }

    @Override
    public void addQueryParams(EswsContext eswsContext, TaskContext taskContext, Map<String, String> queryParams) {
    }

    @Override
    public String getHttpMethod() {
        return "GET";
    }

    @Override
    public EswsCustomer$EswsGetCustomerPrefsResult createResult(EswsContext eswsContext, TaskContext taskContext, JSONObject jsonObject) throws JSONException {
        return new EswsCustomer$EswsGetCustomerPrefsResult(this, jsonObject);
    }

    @Override
    public EswsCustomer$EswsGetCustomerPrefsResult createErrorResult(EswsContext eswsContext, TaskContext taskContext, TaskErrors$ITaskError error) {
        // A failed request gets null info, so callers of getInfo must expect null after an error.
        return new EswsCustomer$EswsGetCustomerPrefsResult(this, error, null);
    }

    @Override
    public void save(ParcelWriter p, int flags) {
        // Only the customer is written, and the ParcelReader constructor reads it back with one
        // readString, so the two must change together.
        p.write(this.customer);
    }

    public String getCustomer() {
        return this.customer;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (o != null && this.getClass() == o.getClass()) {
            EswsCustomer$EswsGetCustomerPrefsParam param = (EswsCustomer$EswsGetCustomerPrefsParam)o;
            // Two params with null customers are equal, which matches hashCode mapping null to 0.
            return this.customer != null ? this.customer.equals(param.customer) : param.customer == null;
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        return this.customer != null ? this.customer.hashCode() : 0;
    }

    public EswsCustomer$EswsGetCustomerPrefsParam(ParcelReader p) {
        this.customer = p.readString();
    }

    static {
        CREATOR = new EswsCreatorFactory(9);
    }
}
