/*
 * Holds the outcome of saving a customer's preferences together and declares no fields, so the
 * error, validity and parcel form come entirely from EswsBase$EswsResult. Because save only
 * forwards to the base, super(in) in the ParcelReader constructor reads back exactly what was
 * written.
 */
package cz.welnorex.jizdnirady.esws;

import cz.welnorex.jizdnirady.lib.task.TaskErrors$ITaskError;

import org.json.JSONObject;

import parcel.ParcelCreator;
import parcel.ParcelReader;
import parcel.ParcelWriter;

public class EswsCustomer$EswsSaveCustomerPrefsResult extends EswsBase$EswsResult<EswsCustomer$EswsSaveCustomerPrefsParam> {

    public EswsCustomer$EswsSaveCustomerPrefsResult(EswsCustomer$EswsSaveCustomerPrefsParam param, TaskErrors$ITaskError error) {
        super(param, error);
    }

    @Override
    public void save(ParcelWriter out, int flags) {
        super.save(out, flags);
    }

    public EswsCustomer$EswsSaveCustomerPrefsResult(EswsCustomer$EswsSaveCustomerPrefsParam param, JSONObject root) {
        super(param, root);
    }

    public static final ParcelCreator CREATOR = new EswsCustomerCreator(7);

    public EswsCustomer$EswsSaveCustomerPrefsResult(ParcelReader in) {
        super(in);
    }
}
