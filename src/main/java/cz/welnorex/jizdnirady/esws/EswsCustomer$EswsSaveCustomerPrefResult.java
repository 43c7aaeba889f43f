/*
 * Holds the outcome of saving one customer preference and adds no fields. Its constructors and
 * save rely wholly on EswsBase$EswsResult for error state, validity and parcel layout, and CREATOR
 * is the entry point for rebuilding it from a parcel.
 */
package cz.welnorex.jizdnirady.esws;

import cz.welnorex.jizdnirady.lib.task.TaskErrors$ITaskError;

import org.json.JSONObject;

import parcel.ParcelCreator;
import parcel.ParcelReader;
import parcel.ParcelWriter;

public class EswsCustomer$EswsSaveCustomerPrefResult extends EswsBase$EswsResult<EswsCustomer$EswsSaveCustomerPrefParam> {

    public EswsCustomer$EswsSaveCustomerPrefResult(EswsCustomer$EswsSaveCustomerPrefParam param, TaskErrors$ITaskError error) {
        super(param, error);
    }

    @Override
    public void save(ParcelWriter out, int flags) {
        super.save(out, flags);
    }

    public EswsCustomer$EswsSaveCustomerPrefResult(EswsCustomer$EswsSaveCustomerPrefParam param, JSONObject root) {
        super(param, root);
    }

    public static final ParcelCreator CREATOR = new EswsCustomerCreator(5);

    public EswsCustomer$EswsSaveCustomerPrefResult(ParcelReader in) {
        super(in);
    }
}
