/*
 * Describes one customer-registration request to the ESWS service and turns the reply or a task
 * error into an EswsCustomer$EswsRegisterCustomerResult. The shared request code gets the HTTP
 * method, path segments and query parameters from this class. Equality and hashing cover all five
 * fields, so two requests with the same values count as the same. The save method and the
 * ParcelReader constructor must stay in matching order, because the reader takes the strings back
 * by position.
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

public class EswsCustomer$EswsRegisterCustomerParam extends EswsBase$EswsParam {

    private final String id;
    private final String email;
    private final String password;
    private final String name;
    private final String surname;

    public EswsCustomer$EswsRegisterCustomerParam(String id, String email, String password, String name, String surname) {
        this.id = id;
        this.email = email;
        this.password = password;
        this.name = name;
        this.surname = surname;
    }

    public String getId() {
        return id;
    }

    public String getEmail() {
        return email;
    }

    public String getPassword() {
        return password;
    }

    public String getName() {
        return name;
    }

    public String getSurname() {
        return surname;
    }

    @Override
    public String getHttpMethod() {
        return "POST";
    }

    @Override
    public void addPathSegments(EswsContext eswsContext, TaskContext context, List<String> pathSegments) {
        pathSegments.add("YOUR_ESWS_API_KEY");
        pathSegments.add("customer");
    }

    @Override
    public void addQueryParams(EswsContext eswsContext, TaskContext context, Map<String, String> queryParams) {
        queryParams.put("mail", email);
        queryParams.put("pwd", password);
        queryParams.put("name", name);
        queryParams.put("surname", surname);
    }

    @Override
    public EswsCustomer$EswsRegisterCustomerResult createErrorResult(EswsContext eswsContext, TaskContext context, TaskErrors$ITaskError error) {
        // The info is null on this path, so callers must check the error before relying on
        // getInfo.
        return new EswsCustomer$EswsRegisterCustomerResult(this, error, null);
    }

    @Override
    public EswsCustomer$EswsRegisterCustomerResult createResult(EswsContext eswsContext, TaskContext context, JSONObject root) throws JSONException {
        // Parsing is handed to the result constructor, which builds info only when the base result
        // judges the reply valid; a JSONException from that parsing goes to the caller.
        return new EswsCustomer$EswsRegisterCustomerResult(this, root);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        EswsCustomer$EswsRegisterCustomerParam that = (EswsCustomer$EswsRegisterCustomerParam) o;

        // Each line compares one field and tolerates nulls: two nulls match, but a null against a
        // value does not.
        if (id != null ? !id.equals(that.id) : that.id != null) return false;
        if (email != null ? !email.equals(that.email) : that.email != null) return false;
        if (password != null ? !password.equals(that.password) : that.password != null) return false;
        if (name != null ? !name.equals(that.name) : that.name != null) return false;
        return !(surname != null ? !surname.equals(that.surname) : that.surname != null);

    }

    @Override
    public int hashCode() {
        // Combines the fields with multiplier 31; with id "a" (hash 97) and the other fields null
        // the result is 97 × 31^4 = 89,581,537, and with every field null it is 0.
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (email != null ? email.hashCode() : 0);
        result = 31 * result + (password != null ? password.hashCode() : 0);
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (surname != null ? surname.hashCode() : 0);
        return result;
    }

    @Override
    public void save(ParcelWriter out, int flags) {
        // The order id, email, password, name, surname must match the reads in the ParcelReader
        // constructor; reordering either side swaps fields on restore.
        out.write(id);
        out.write(email);
        out.write(password);
        out.write(name);
        out.write(surname);
    }

    public static final ParcelCreator CREATOR = new EswsCustomerCreator(0);

    public EswsCustomer$EswsRegisterCustomerParam(ParcelReader in) {
        id = in.readString();
        email = in.readString();
        password = in.readString();
        name = in.readString();
        surname = in.readString();
    }
}
