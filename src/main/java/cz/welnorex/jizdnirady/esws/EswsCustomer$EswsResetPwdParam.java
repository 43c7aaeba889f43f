/*
 * Describes a password-reset request for one e-mail address. It directs a POST to the fixed first
 * segment, "customer", "resetpwd", with the address as the "mail" query parameter. It wraps the
 * reply or an error in an EswsCustomer$EswsResetPwdResult, which carries no data beyond the base
 * result. Equality, hashing and parceling all rest on the single email field.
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

public class EswsCustomer$EswsResetPwdParam extends EswsBase$EswsParam {

    private final String email;

    public EswsCustomer$EswsResetPwdParam(String email) {
        this.email = email;
    }

    public String getEmail() {
        return email;
    }

    @Override
    public void addPathSegments(EswsContext eswsContext, TaskContext context, List<String> pathSegments) {
        pathSegments.add("YOUR_ESWS_API_KEY");
        pathSegments.add("customer");
        pathSegments.add("resetpwd");
    }

    @Override
    public void addQueryParams(EswsContext eswsContext, TaskContext context, Map<String, String> queryParams) {
        queryParams.put("mail", email);
    }

    @Override
    public EswsCustomer$EswsResetPwdResult createErrorResult(EswsContext eswsContext, TaskContext context, TaskErrors$ITaskError error) {
        return new EswsCustomer$EswsResetPwdResult(this, error);
    }

    @Override
    public EswsCustomer$EswsResetPwdResult createResult(EswsContext eswsContext, TaskContext context, JSONObject root) {
        return new EswsCustomer$EswsResetPwdResult(this, root);
    }

    @Override
    public String getHttpMethod() {
        return "POST";
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        EswsCustomer$EswsResetPwdParam that = (EswsCustomer$EswsResetPwdParam) o;

        // Two params that both have a null email are equal, and a null email hashes to 0 below.
        return !(email != null ? !email.equals(that.email) : that.email != null);

    }

    @Override
    public int hashCode() {
        return email != null ? email.hashCode() : 0;
    }

    @Override
    public void save(ParcelWriter out, int flags) {
        // Only the email is written, matching the single read in the parcel constructor.
        out.write(email);
    }

    public static final ParcelCreator CREATOR = new EswsCustomerCreator(2);

    public EswsCustomer$EswsResetPwdParam(ParcelReader in) {
        email = in.readString();
    }
}
