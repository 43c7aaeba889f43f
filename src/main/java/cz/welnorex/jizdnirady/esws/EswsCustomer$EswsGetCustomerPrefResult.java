/*
 * Outcome of the single-preference read. Alongside the base result state, it holds the preference
 * data, present only when isValidResult reports true and null otherwise. Each construction path
 * calls the base constructor first, then decides from isValidResult whether to build or read the
 * data. save writes the data under the same test.
 */
package cz.welnorex.jizdnirady.esws;

import cz.welnorex.jizdnirady.lib.task.TaskErrors$ITaskError;

import org.json.JSONException;
import org.json.JSONObject;

import parcel.ParcelCreator;
import parcel.ParcelReader;
import parcel.ParcelWriter;

public class EswsCustomer$EswsGetCustomerPrefResult extends EswsBase$EswsResult<EswsCustomer$EswsGetCustomerPrefParam> {

    public static final ParcelCreator CREATOR = new EswsCreatorFactory(7);
    private final EswsCustomer$EswsGetCustomerPrefInfo info;

    public EswsCustomer$EswsGetCustomerPrefResult(EswsCustomer$EswsGetCustomerPrefParam param, TaskErrors$ITaskError error, EswsCustomer$EswsGetCustomerPrefInfo info) {
        super(param, error);
        this.info = info;
    }

    public EswsCustomer$EswsGetCustomerPrefInfo getInfo() {
        return this.info;
    }

    @Override
    public void save(ParcelWriter parcelWriter, int flags) {
        // The data follows the base state only for a valid result. The ParcelReader constructor
        // reads it under the same test, so the two must agree.
        super.save(parcelWriter, flags);
        if (isValidResult()) {
            parcelWriter.write(this.info, flags);
        }
    }

    public EswsCustomer$EswsGetCustomerPrefResult(EswsCustomer$EswsGetCustomerPrefParam param, JSONObject json) throws JSONException {
        super(param, json);
        // Built from the same JSON the base class consumed; a missing "data" key throws
        // JSONException out of this constructor.
        if (isValidResult()) {
            this.info = new EswsCustomer$EswsGetCustomerPrefInfo(json);
        } else {
            this.info = null;
        }
    }

    public EswsCustomer$EswsGetCustomerPrefResult(ParcelReader parcelReader) {
        super(parcelReader);
        if (isValidResult()) {
            this.info = (EswsCustomer$EswsGetCustomerPrefInfo) parcelReader.readObject(EswsCustomer$EswsGetCustomerPrefInfo.CREATOR);
        } else {
            this.info = null;
        }
    }
}
