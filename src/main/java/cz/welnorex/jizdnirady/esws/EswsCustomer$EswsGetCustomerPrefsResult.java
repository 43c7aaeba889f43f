/*
 * Wraps the outcome of the preferences request. The base result holds the param and either the
 * parsed JSON or an error, and this class adds the preferences info only when the base reports a
 * valid result. Saving and restoring follow the same rule, so the info appears in the parcel
 * exactly when the result is valid.
 */
package cz.welnorex.jizdnirady.esws;

import cz.welnorex.jizdnirady.lib.task.TaskErrors$ITaskError;

import org.json.JSONException;
import org.json.JSONObject;

import parcel.ApiCreator;
import parcel.ParcelReader;
import parcel.ParcelWriter;

public class EswsCustomer$EswsGetCustomerPrefsResult extends EswsBase$EswsResult<EswsCustomer$EswsGetCustomerPrefsParam> {
    private final EswsCustomer$EswsGetCustomerPrefsInfo info;
    public static final ApiCreator CREATOR;

    public EswsCustomer$EswsGetCustomerPrefsResult(EswsCustomer$EswsGetCustomerPrefsParam param, JSONObject jsonObject) throws JSONException {
        super(param, jsonObject);
        // Info is parsed only for a valid result and stays null otherwise, so a failed reply never
        // reaches the info parser.
        if (this.isValidResult()) {
            this.info = new EswsCustomer$EswsGetCustomerPrefsInfo(jsonObject);
        } else {
            this.info = null;
        }
    }

    public EswsCustomer$EswsGetCustomerPrefsResult(EswsCustomer$EswsGetCustomerPrefsParam param, TaskErrors$ITaskError error, EswsCustomer$EswsGetCustomerPrefsInfo info) {
        super(param, error);
        this.info = info;
    }

    @Override
    public void save(ParcelWriter p, int flags) {
        super.save(p, flags);
        if (this.isValidResult()) {
            p.write(this.info, flags);
        }
    }

    public EswsCustomer$EswsGetCustomerPrefsInfo getInfo() {
        return this.info;
    }

    public EswsCustomer$EswsGetCustomerPrefsResult(ParcelReader p) {
        super(p);
        // super(p) restores the base state first, so this check sees the same validity that save
        // used and reads info only if it was written.
        if (this.isValidResult()) {
            this.info = p.readObject(EswsCustomer$EswsGetCustomerPrefsInfo.CREATOR);
        } else {
            this.info = null;
        }
    }

    static {
        CREATOR = new EswsCreatorFactory(10);
    }
}
