/*
 * Outcome of the profile-change request. It carries the request and either an error or the JSON
 * reply, both handled by the base result class, and adds no fields of its own. Its three
 * constructors serve createErrorResult, createResult and rebuilding from a parcel.
 */
package cz.welnorex.jizdnirady.esws;

import cz.welnorex.jizdnirady.lib.task.TaskErrors$ITaskError;

import org.json.JSONObject;

import parcel.ParcelCreator;
import parcel.ParcelReader;

public class EswsCustomer$EswsChangeCustomerProfileResult extends EswsBase$EswsResult<EswsCustomer$EswsChangeCustomerProfileParam> {

    public static final ParcelCreator CREATOR = new EswsCreatorsProfile(29);

    public EswsCustomer$EswsChangeCustomerProfileResult(EswsCustomer$EswsChangeCustomerProfileParam param, TaskErrors$ITaskError error) {
        super(param, error);
    }

    public EswsCustomer$EswsChangeCustomerProfileResult(EswsCustomer$EswsChangeCustomerProfileParam param, JSONObject json) {
        super(param, json);
    }

    public EswsCustomer$EswsChangeCustomerProfileResult(ParcelReader parcelReader) {
        super(parcelReader);
    }
}
