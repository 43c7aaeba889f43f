/*
 * Holds the outcome of a password-reset request and has no fields of its own. Every constructor
 * and save pass straight to EswsBase$EswsResult, so the error state, validity and parcel layout
 * all come from there.
 */
package cz.welnorex.jizdnirady.esws;

import cz.welnorex.jizdnirady.lib.task.TaskErrors$ITaskError;

import org.json.JSONObject;

import parcel.ParcelCreator;
import parcel.ParcelReader;
import parcel.ParcelWriter;

public class EswsCustomer$EswsResetPwdResult extends EswsBase$EswsResult<EswsCustomer$EswsResetPwdParam> {

    public EswsCustomer$EswsResetPwdResult(EswsCustomer$EswsResetPwdParam param, TaskErrors$ITaskError error) {
        super(param, error);
    }

    @Override
    public void save(ParcelWriter out, int flags) {
        super.save(out, flags);
    }

    public EswsCustomer$EswsResetPwdResult(EswsCustomer$EswsResetPwdParam param, JSONObject root) {
        super(param, root);
    }

    public static final ParcelCreator CREATOR = new EswsCustomerCreator(3);

    public EswsCustomer$EswsResetPwdResult(ParcelReader in) {
        super(in);
    }
}
