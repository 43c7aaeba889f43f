/*
 * Outcome of the preference-delete request. It keeps the request and either an error or the JSON
 * reply through the base result class, and declares no fields of its own.
 */
package cz.welnorex.jizdnirady.esws;

import cz.welnorex.jizdnirady.lib.task.TaskErrors$ITaskError;

import org.json.JSONObject;

import parcel.ParcelCreator;
import parcel.ParcelReader;
import parcel.ParcelWriter;

public class EswsCustomer$EswsDeleteCustomerPrefResult extends EswsBase$EswsResult<EswsCustomer$EswsDeleteCustomerPrefParam> {

    public static final ParcelCreator CREATOR = new EswsCreatorFactory(1);

    public EswsCustomer$EswsDeleteCustomerPrefResult(EswsCustomer$EswsDeleteCustomerPrefParam param, TaskErrors$ITaskError error) {
        super(param, error);
    }

    /**
     * Only delegates, so the parcel holds exactly what the base class writes. The ParcelReader
     * constructor reads it back through super.
     */
    @Override
    public void save(ParcelWriter parcelWriter, int flags) {
        super.save(parcelWriter, flags);
    }

    public EswsCustomer$EswsDeleteCustomerPrefResult(EswsCustomer$EswsDeleteCustomerPrefParam param, JSONObject json) {
        super(param, json);
    }

    public EswsCustomer$EswsDeleteCustomerPrefResult(ParcelReader parcelReader) {
        super(parcelReader);
    }
}
