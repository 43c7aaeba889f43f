/*
 * Represents the log-off reply, which carries nothing beyond the base result. Each constructor
 * passes its input straight to the base class, and save writes only the base state, so the
 * ParcelReader constructor reads back exactly that.
 */
package cz.welnorex.jizdnirady.esws;

import cz.welnorex.jizdnirady.lib.task.TaskErrors$ITaskError;

import org.json.JSONObject;

import parcel.ApiCreator;
import parcel.ParcelReader;
import parcel.ParcelWriter;

public class EswsCustomer$EswsLogOffResult extends EswsBase$EswsResult<EswsCustomer$EswsLogOffParam> {
    public static final ApiCreator CREATOR;

    public EswsCustomer$EswsLogOffResult(EswsCustomer$EswsLogOffParam param, JSONObject jsonObject) {
        super(param, jsonObject);
    }

    public EswsCustomer$EswsLogOffResult(EswsCustomer$EswsLogOffParam param, TaskErrors$ITaskError error) {
        super(param, error);
    }

    @Override
    public void save(ParcelWriter p, int flags) {
        super.save(p, flags);
    }

    public EswsCustomer$EswsLogOffResult(ParcelReader p) {
        super(p);
    }

    static {
        CREATOR = new EswsCreatorFactory(17);
    }
}
