/*
 * Holds a single string taken from the "data" key of a JSON reply, and is written to and rebuilt
 * from a parcel as that one string.
 */
package cz.welnorex.jizdnirady.esws;

import cz.welnorex.jizdnirady.lib.base.ApiBase$ApiParcelable;

import org.json.JSONException;
import org.json.JSONObject;

import parcel.ParcelCreator;
import parcel.ParcelReader;
import parcel.ParcelWriter;

public class EswsCustomer$EswsGetCustomerInfo extends ApiBase$ApiParcelable {

    public static final ParcelCreator CREATOR = new EswsCreatorFactory(2);
    private final String data;

    public EswsCustomer$EswsGetCustomerInfo(JSONObject jsonObject) throws JSONException {
        // getString throws JSONException when "data" is absent, so construction fails rather than
        // leaving the field unset.
        this.data = jsonObject.getString("data");
    }

    public String getData() {
        return this.data;
    }

    @Override
    public void save(ParcelWriter parcelWriter, int flags) {
        parcelWriter.write(this.data);
    }

    /**
     * Copies the data string from info.
     */
    public EswsCustomer$EswsGetCustomerInfo(EswsCustomer$EswsGetCustomerInfo info, EswsCustomer$EswsGetCustomerInfo otherInfo) {
        this.data = info.data;
    }

    public EswsCustomer$EswsGetCustomerInfo(ParcelReader parcelReader) {
        this.data = parcelReader.readString();
    }
}
