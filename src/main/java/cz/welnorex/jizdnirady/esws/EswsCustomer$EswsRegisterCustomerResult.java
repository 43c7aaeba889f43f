/*
 * Carries the outcome of a registration request. The base result holds the request and any error.
 * The info object is present only when the base judges the result valid. Each constructor and save
 * check isValidResult after the base state is set, so info is written and read back only for valid
 * results.
 */
package cz.welnorex.jizdnirady.esws;

import cz.welnorex.jizdnirady.lib.task.TaskErrors$ITaskError;

import org.json.JSONException;
import org.json.JSONObject;

import parcel.ParcelCreator;
import parcel.ParcelReader;
import parcel.ParcelWriter;

public class EswsCustomer$EswsRegisterCustomerResult extends EswsBase$EswsResult<EswsCustomer$EswsRegisterCustomerParam> {

    private final EswsCustomer$EswsRegisterCustomerInfo info;

    public EswsCustomer$EswsRegisterCustomerResult(EswsCustomer$EswsRegisterCustomerParam param, TaskErrors$ITaskError error, EswsCustomer$EswsRegisterCustomerInfo info) {
        super(param, error);
        this.info = info;
    }

    public EswsCustomer$EswsRegisterCustomerInfo getInfo() {
        return info;
    }

    @Override
    public void save(ParcelWriter out, int flags) {
        super.save(out, flags);
        if (isValidResult()) {
            out.write(info, flags);
        }
    }

    public EswsCustomer$EswsRegisterCustomerResult(EswsCustomer$EswsRegisterCustomerParam param, JSONObject root) throws JSONException {
        super(param, root);
        if (isValidResult()) {
            info = new EswsCustomer$EswsRegisterCustomerInfo(root);
        } else {
            info = null;
        }
    }

    public static final ParcelCreator CREATOR = new EswsCustomerCreator(1);

    public EswsCustomer$EswsRegisterCustomerResult(ParcelReader in) {
        super(in);
        if (isValidResult()) {
            // super(in) has to run first so that isValidResult reflects the restored state;
            // otherwise this read would fall out of step with what save wrote.
            info = (EswsCustomer$EswsRegisterCustomerInfo) in.readObject(EswsCustomer$EswsRegisterCustomerInfo.CREATOR);
        } else {
            info = null;
        }
    }
}
