/*
 * Describes a request that stores one preference value for one customer. The customer id and
 * preference key become path segments, the value goes in the "value" query parameter, and the
 * method is POST. Replies and errors become an EswsCustomer$EswsSaveCustomerPrefResult, which adds
 * nothing to the base result. The three strings drive equality, hashing and the parcel form, in
 * the same order everywhere.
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

public class EswsCustomer$EswsSaveCustomerPrefParam extends EswsBase$EswsParam {

    private final String customer;
    private final String key;
    private final String value;

    public EswsCustomer$EswsSaveCustomerPrefParam(String customer, String key, String value) {
        this.customer = customer;
        this.key = key;
        this.value = value;
    }

    public String getCustomer() {
        return customer;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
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
        pathSegments.add(key);
    }

    @Override
    public void addQueryParams(EswsContext eswsContext, TaskContext context, Map<String, String> queryParams) {
        queryParams.put("value", value);
    }

    @Override
    public EswsCustomer$EswsSaveCustomerPrefResult createErrorResult(EswsContext eswsContext, TaskContext context, TaskErrors$ITaskError error) {
        return new EswsCustomer$EswsSaveCustomerPrefResult(this, error);
    }

    @Override
    public EswsCustomer$EswsSaveCustomerPrefResult createResult(EswsContext eswsContext, TaskContext context, JSONObject root) {
        return new EswsCustomer$EswsSaveCustomerPrefResult(this, root);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        EswsCustomer$EswsSaveCustomerPrefParam that = (EswsCustomer$EswsSaveCustomerPrefParam) o;

        if (customer != null ? !customer.equals(that.customer) : that.customer != null) return false;
        if (key != null ? !key.equals(that.key) : that.key != null) return false;
        return !(value != null ? !value.equals(that.value) : that.value != null);

    }

    @Override
    public int hashCode() {
        // With customer and key null the hash equals the hash of value, and with all three null it
        // is 0.
        int result = customer != null ? customer.hashCode() : 0;
        result = 31 * result + (key != null ? key.hashCode() : 0);
        result = 31 * result + (value != null ? value.hashCode() : 0);
        return result;
    }

    @Override
    public void save(ParcelWriter out, int flags) {
        // The order customer, key, value must match the reads in the parcel constructor.
        out.write(customer);
        out.write(key);
        out.write(value);
    }

    public static final ParcelCreator CREATOR = new EswsCustomerCreator(4);

    public EswsCustomer$EswsSaveCustomerPrefParam(ParcelReader in) {
        customer = in.readString();
        key = in.readString();
        value = in.readString();
    }
}
