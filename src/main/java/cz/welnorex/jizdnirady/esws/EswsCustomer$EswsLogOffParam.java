/*
 * Describes the log-off request for a customer. The path is the fixed leading segment, then
 * "customer", the customer identifier and "logoff". The basket travels as the "basket" query
 * parameter, and the call is a POST. Both strings decide equality and hashing, and they are
 * written to the parcel customer first and basket second, the order the ParcelReader constructor
 * reads them.
 */
package cz.welnorex.jizdnirady.esws;

import cz.welnorex.jizdnirady.lib.task.TaskContext;
import cz.welnorex.jizdnirady.lib.task.TaskErrors$ITaskError;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import parcel.ApiCreator;
import parcel.ParcelReader;
import parcel.ParcelWriter;

public class EswsCustomer$EswsLogOffParam extends EswsBase$EswsParam {
    private final String customer;
    private final String basket;
    public static final ApiCreator CREATOR;

    public EswsCustomer$EswsLogOffParam(String customer, String basket) {
        this.customer = customer;
        this.basket = basket;
    }

    @Override
    public void addPathSegments(EswsContext eswsContext, TaskContext taskContext, List<String> pathSegments) {
        // Same leading segment as the preferences request.
        pathSegments.add("D0C5159B-8675-462E-AC7A-340662603DD6");
        pathSegments.add("customer");
        pathSegments.add(this.customer);
        pathSegments.add("logoff");
    }

    @Override
    public void addQueryParams(EswsContext eswsContext, TaskContext taskContext, Map<String, String> queryParams) {
        // For basket "b7" the map gains basket=b7; turning the map into a URL is left to whoever
        // calls this method.
        queryParams.put("basket", this.basket);
    }

    @Override
    public String getHttpMethod() {
        return "POST";
    }

    @Override
    public EswsCustomer$EswsLogOffResult createResult(EswsContext eswsContext, TaskContext taskContext, JSONObject jsonObject) {
        return new EswsCustomer$EswsLogOffResult(this, jsonObject);
    }

    @Override
    public EswsCustomer$EswsLogOffResult createErrorResult(EswsContext eswsContext, TaskContext taskContext, TaskErrors$ITaskError error) {
        // A failure still yields a log-off result that carries this param and the error.
        return new EswsCustomer$EswsLogOffResult(this, error);
    }

    @Override
    public void save(ParcelWriter p, int flags) {
        p.write(this.customer);
        p.write(this.basket);
    }

    public String getCustomer() {
        return this.customer;
    }

    public String getBasket() {
        return this.basket;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (o != null && this.getClass() == o.getClass()) {
            EswsCustomer$EswsLogOffParam param = (EswsCustomer$EswsLogOffParam)o;
            // Customers are compared first, with null equal only to null, and the basket is
            // checked only when the customers match.
            if (this.customer != null ? !this.customer.equals(param.customer) : param.customer != null) {
                return false;
            } else {
                return this.basket != null ? this.basket.equals(param.basket) : param.basket == null;
            }
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Combines the two fields with the usual 31 multiplier: with a null customer and basket
        // "b", the result is 31*0+98 = 98.
        int result = this.customer != null ? this.customer.hashCode() : 0;
        result = 31 * result + (this.basket != null ? this.basket.hashCode() : 0);
        return result;
    }

    public EswsCustomer$EswsLogOffParam(ParcelReader p) {
        this.customer = p.readString();
        this.basket = p.readString();
    }

    static {
        CREATOR = new EswsCreatorFactory(16);
    }
}
