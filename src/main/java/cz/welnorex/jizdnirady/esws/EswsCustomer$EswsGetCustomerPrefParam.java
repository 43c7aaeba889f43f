/*
 * Describes a GET request for one named preference of a customer. The customer id and the
 * preference key both go into the path, and no query values are sent. The reply is wrapped in an
 * EswsGetCustomerPrefResult, which reads the preference data when the result is valid; an error
 * yields the same type with no data. The pair of customer and key drives equality, hashing and the
 * parcel form.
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

public class EswsCustomer$EswsGetCustomerPrefParam extends EswsBase$EswsParam {

    public static final ParcelCreator CREATOR = new EswsCreatorFactory(6);
    private final String customer;
    private final String key;

    public EswsCustomer$EswsGetCustomerPrefParam(String customer, String key) {
        this.customer = customer;
        this.key = key;
    }

    @Override
    public void addPathSegments(EswsContext context, TaskContext taskContext, List<String> pathSegments) {
        // Path order is the fixed first segment, "customer", the id, "preference", then the key.
        // Both values are added as given, with no null check.
        pathSegments.add("ESWS-APP-ID-PLACEHOLDER");
        pathSegments.add("customer");
        pathSegments.add(this.customer);
        pathSegments.add("preference");
        pathSegments.add(this.key);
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
        EswsCustomer$EswsGetCustomerPrefParam that = (EswsCustomer$EswsGetCustomerPrefParam) o;
        String customer = this.customer;
        // The customer is compared first with null-safe equality, then the key decides the
        // outcome. In both comparisons two nulls count as equal.
        if (customer == null ? that.customer != null : !customer.equals(that.customer)) {
            return false;
        }
        String key = this.key;
        String otherKey = that.key;
        if (key == null) {
            return otherKey == null;
        } else if (key.equals(otherKey)) {
            return true;
        } else {
            return false;
        }
    }

    public String getCustomer() {
        return this.customer;
    }

    @Override
    public String getHttpMethod() {
        return "GET";
    }

    public String getKey() {
        return this.key;
    }

    @Override
    public int hashCode() {
        String customer = this.customer;
        int keyHash = 0;
        // The hash is the customer hash times 31 plus the key hash, with null counting as 0.
        // Example: customer "a" (hash 97) and key "b" (hash 98) give 97 * 31 + 98 = 3105; with a
        // null key the result is 3007.
        int hashCode = (customer != null ? customer.hashCode() : 0) * 31;
        String key = this.key;
        if (key != null) {
            keyHash = key.hashCode();
        }
        return hashCode + keyHash;
    }

    @Override
    public void save(ParcelWriter parcelWriter, int flags) {
        // Writes the customer, then the key; the ParcelReader constructor reads them back in this
        // same order.
        parcelWriter.write(this.customer);
        parcelWriter.write(this.key);
    }

    @Override
    public EswsCustomer$EswsGetCustomerPrefResult createErrorResult(EswsContext context, TaskContext taskContext, TaskErrors$ITaskError error) {
        // Null info means getInfo on an error result returns null.
        return new EswsCustomer$EswsGetCustomerPrefResult(this, error, (EswsCustomer$EswsGetCustomerPrefInfo) null);
    }

    @Override
    public EswsCustomer$EswsGetCustomerPrefResult createResult(EswsContext context, TaskContext taskContext, JSONObject json) throws JSONException {
        return new EswsCustomer$EswsGetCustomerPrefResult(this, json);
    }

    public EswsCustomer$EswsGetCustomerPrefParam(ParcelReader parcelReader) {
        this.customer = parcelReader.readString();
        this.key = parcelReader.readString();
    }
}
