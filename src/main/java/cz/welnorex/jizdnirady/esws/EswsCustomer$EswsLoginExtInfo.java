/*
 * Holds the single "data" string from an extended login reply and saves it to, and restores it
 * from, a parcel as one string.
 */
package cz.welnorex.jizdnirady.esws;

import cz.welnorex.jizdnirady.lib.base.ApiBase$ApiParcelable;

import org.json.JSONException;
import org.json.JSONObject;

import parcel.ApiCreator;
import parcel.ParcelReader;
import parcel.ParcelWriter;

public class EswsCustomer$EswsLoginExtInfo extends ApiBase$ApiParcelable {
    private final String data;
    public static final ApiCreator CREATOR;

    public EswsCustomer$EswsLoginExtInfo(JSONObject json) throws JSONException {
        // getString throws JSONException when "data" is absent, so a reply without it fails
        // construction rather than leaving the field null.
        this.data = json.getString("data");
    }

    public String getData() {
        return this.data;
    }

    @Override
    public void save(ParcelWriter p, int flags) {
        p.write(this.data);
    }

    public EswsCustomer$EswsLoginExtInfo(EswsCustomer$EswsLoginExtInfo info, EswsCustomer$EswsLoginExtInfo other) {
        this.data = info.data;
    }

    public EswsCustomer$EswsLoginExtInfo(ParcelReader p) {
        this.data = p.readString();
    }

    static {
        CREATOR = new EswsCreatorFactory(18);
    }
}
