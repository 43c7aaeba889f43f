/*
 * Describes one request that changes a customer's profile. It holds the customer id, the new
 * email, the old and new password, the name, the surname and a remembered-card flag, and turns
 * them into a PUT call whose path ends with the id and whose query carries the other values.
 * addPathSegments, addQueryParams and getHttpMethod supply the path, the query and the verb.
 * createResult and createErrorResult wrap a JSON reply or an error together with this object. save
 * and the ParcelReader constructor write and rebuild the request using one fixed field order.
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

public class EswsCustomer$EswsChangeCustomerProfileParam extends EswsBase$EswsParam {

    /**
     * ParcelCreator used to rebuild this request from a parcel; the ParcelReader constructor below
     * does the actual field reads.
     */
    public static final ParcelCreator CREATOR = new EswsCreatorsProfile(28);
    private final String customer;
    private final boolean deleteRememberedCard;
    private final String email;
    private final String name;
    private final String newPassword;
    private final String oldPassword;
    private final String surname;

    /**
     * Stores every value as given, with no checks. Any string may be null; only the boolean flag
     * always has a value.
     */
    public EswsCustomer$EswsChangeCustomerProfileParam(String customer, String email, String oldPassword, String newPassword, String name, String surname, boolean deleteRememberedCard) {
        this.customer = customer;
        this.email = email;
        this.oldPassword = oldPassword;
        this.newPassword = newPassword;
        this.name = name;
        this.surname = surname;
        this.deleteRememberedCard = deleteRememberedCard;
    }

    @Override
    public void addPathSegments(EswsContext context, TaskContext taskContext, List<String> pathSegments) {
        // Segments are appended in order: the fixed literal first segment, then "customer", then
        // the customer id as given, with no null check.
        pathSegments.add("ESWS-APP-ID-PLACEHOLDER");
        pathSegments.add("customer");
        pathSegments.add(customer);
    }

    @Override
    public void addQueryParams(EswsContext context, TaskContext taskContext, Map<String, String> queryParams) {
        // All six keys are always put, so a field left null still appears in the map with a null
        // value. Nothing here checks which values actually differ from the current profile.
        queryParams.put("newmail", email);
        queryParams.put("oldpwd", oldPassword);
        queryParams.put("newpwd", newPassword);
        queryParams.put("name", name);
        queryParams.put("surname", surname);
        // String.valueOf turns the flag into "true" or "false".
        queryParams.put("deleteRememberedCard", String.valueOf(deleteRememberedCard));
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        EswsCustomer$EswsChangeCustomerProfileParam that = (EswsCustomer$EswsChangeCustomerProfileParam) o;
        // The flag is compared first, and a mismatch returns false at once. Each string is then
        // checked in field order: two nulls count as equal, and null never equals a string.
        if (deleteRememberedCard == that.deleteRememberedCard) {
            String customer = this.customer;
            if (customer == null ? that.customer != null : !customer.equals(that.customer)) {
                return false;
            }
            String email = this.email;
            if (email == null ? that.email != null : !email.equals(that.email)) {
                return false;
            }
            String oldPassword = this.oldPassword;
            if (oldPassword == null ? that.oldPassword != null : !oldPassword.equals(that.oldPassword)) {
                return false;
            }
            String newPassword = this.newPassword;
            if (newPassword == null ? that.newPassword != null : !newPassword.equals(that.newPassword)) {
                return false;
            }
            String name = this.name;
            if (name == null ? that.name != null : !name.equals(that.name)) {
                return false;
            }
            String surname = this.surname;
            String otherSurname = that.surname;
            // The surname check comes last, so its outcome is the method's result once every
            // earlier field has matched.
            if (surname == null) {
                return otherSurname == null;
            } else if (surname.equals(otherSurname)) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    public String getCustomer() {
        return this.customer;
    }

    public String getEmail() {
        return this.email;
    }

    @Override
    public String getHttpMethod() {
        return "PUT";
    }

    public String getName() {
        return this.name;
    }

    public String getNewPassword() {
        return this.newPassword;
    }

    public String getOldPassword() {
        return this.oldPassword;
    }

    public String getSurname() {
        return this.surname;
    }

    @Override
    public int hashCode() {
        String customer = this.customer;
        // Builds a base-31 polynomial over the six strings in field order, with a null string
        // adding 0. The flag adds 1 or 0 at the end, and int overflow wraps silently. Example:
        // with all six strings null, the running value stays 0 through every multiply, so the hash
        // is 1 when the flag is true and 0 when it is false. It uses the same fields as equals, so
        // equal objects get equal hashes.
        int result = (customer != null ? customer.hashCode() : 0) * 31;
        String email = this.email;
        result = (result + (email != null ? email.hashCode() : 0)) * 31;
        String oldPassword = this.oldPassword;
        result = (result + (oldPassword != null ? oldPassword.hashCode() : 0)) * 31;
        String newPassword = this.newPassword;
        result = (result + (newPassword != null ? newPassword.hashCode() : 0)) * 31;
        String name = this.name;
        result = (result + (name != null ? name.hashCode() : 0)) * 31;
        String surname = this.surname;
        result = (result + (surname != null ? surname.hashCode() : 0)) * 31;
        return result + (this.deleteRememberedCard ? 1 : 0);
    }

    public boolean isDeleteRememberedCard() {
        return this.deleteRememberedCard;
    }

    @Override
    public void save(ParcelWriter parcelWriter, int flags) {
        // This write order must match the ParcelReader constructor exactly: the six strings, then
        // the flag. Reordering one side alone would load values into the wrong fields.
        parcelWriter.write(this.customer);
        parcelWriter.write(this.email);
        parcelWriter.write(this.oldPassword);
        parcelWriter.write(this.newPassword);
        parcelWriter.write(this.name);
        parcelWriter.write(this.surname);
        parcelWriter.write(this.deleteRememberedCard);
    }

    /**
     * The result keeps this request together with the error; createResult below does the same with
     * the JSON reply.
     */
    @Override
    public EswsCustomer$EswsChangeCustomerProfileResult createErrorResult(EswsContext context, TaskContext taskContext, TaskErrors$ITaskError error) {
        return new EswsCustomer$EswsChangeCustomerProfileResult(this, error);
    }

    @Override
    public EswsCustomer$EswsChangeCustomerProfileResult createResult(EswsContext context, TaskContext taskContext, JSONObject json) {
        return new EswsCustomer$EswsChangeCustomerProfileResult(this, json);
    }

    /**
     * Rebuilds a request from a parcel, reading the fields in the order save writes them.
     */
    public EswsCustomer$EswsChangeCustomerProfileParam(ParcelReader parcelReader) {
        this.customer = parcelReader.readString();
        this.email = parcelReader.readString();
        this.oldPassword = parcelReader.readString();
        this.newPassword = parcelReader.readString();
        this.name = parcelReader.readString();
        this.surname = parcelReader.readString();
        this.deleteRememberedCard = parcelReader.readBoolean();
    }
}
