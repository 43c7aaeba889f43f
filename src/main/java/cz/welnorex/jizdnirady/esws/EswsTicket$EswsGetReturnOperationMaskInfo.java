/*
 * Holds one integer taken from the "data" key of a response object and carries it through parcels.
 * The JSON, copy and parcel constructors each fill that single field, and save writes it back as
 * the one int the parcel constructor reads.
 */
package cz.welnorex.jizdnirady.esws;

import cz.welnorex.jizdnirady.lib.base.ApiBase$ApiParcelable;

import org.json.JSONObject;

import parcel.ParcelCreator;
import parcel.ParcelReader;
import parcel.ParcelWriter;

public class EswsTicket$EswsGetReturnOperationMaskInfo extends ApiBase$ApiParcelable {

    public static final ParcelCreator CREATOR = new EswsParcelCreator(21);
    private final int data;

    public EswsTicket$EswsGetReturnOperationMaskInfo(JSONObject obj) {
        // optInt gives 0 when "data" is absent or not numeric, so a missing value looks the same
        // as a real zero.
        data = obj.optInt("data");
    }

    /**
     * The second argument is never read; only the source's value is copied.
     */
    public EswsTicket$EswsGetReturnOperationMaskInfo(EswsTicket$EswsGetReturnOperationMaskInfo source, EswsTicket$EswsGetReturnOperationMaskInfo ignored) {
        data = source.data;
    }

    public EswsTicket$EswsGetReturnOperationMaskInfo(ParcelReader in) {
        data = in.readInt();
    }

    public int getData() {
        return data;
    }

    @Override
    public void save(ParcelWriter out, int flags) {
        out.write(data);
    }
}
