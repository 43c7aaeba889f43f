/*
 * Outcome of the customer-details request. Beyond what the base result class keeps, it holds login
 * details, which exist only when isValidResult reports true and are null otherwise. The JSON and
 * parcel constructors both run the base constructor first and then decide by that check. save uses
 * the same check.
 */
package cz.welnorex.jizdnirady.esws;

import cz.welnorex.jizdnirady.lib.task.TaskErrors$ITaskError;

import org.json.JSONException;
import org.json.JSONObject;

import parcel.ParcelCreator;
import parcel.ParcelReader;
import parcel.ParcelWriter;

public class EswsCustomer$EswsGetCustomerInfoResult extends EswsBase$EswsResult<EswsCustomer$EswsGetCustomerInfoParam> {

    public static final ParcelCreator CREATOR = new EswsCreatorFactory(4);
    private final EswsCustomer$EswsLoginInfo info;

    public EswsCustomer$EswsGetCustomerInfoResult(EswsCustomer$EswsGetCustomerInfoParam param, TaskErrors$ITaskError error, EswsCustomer$EswsLoginInfo info) {
        super(param, error);
        this.info = info;
    }

    public EswsCustomer$EswsLoginInfo getInfo() {
        return this.info;
    }

    @Override
    public void save(ParcelWriter parcelWriter, int flags) {
        // Base state is written first, and the details only for a valid result. The ParcelReader
        // constructor mirrors this, so both sides must see the same isValidResult value or the
        // stream falls out of step.
        super.save(parcelWriter, flags);
        if (isValidResult()) {
            parcelWriter.write(this.info, flags);
        }
    }

    public EswsCustomer$EswsGetCustomerInfoResult(EswsCustomer$EswsGetCustomerInfoParam param, JSONObject json) throws JSONException {
        super(param, json);
        // The details are parsed from the same JSON object the base class received.
        if (isValidResult()) {
            this.info = new EswsCustomer$EswsLoginInfo(json);
        } else {
            this.info = null;
        }
    }

    public EswsCustomer$EswsGetCustomerInfoResult(ParcelReader parcelReader) {
        super(parcelReader);
        if (isValidResult()) {
            this.info = (EswsCustomer$EswsLoginInfo) parcelReader.readObject(EswsCustomer$EswsLoginInfo.CREATOR);
        } else {
            this.info = null;
        }
    }
}
