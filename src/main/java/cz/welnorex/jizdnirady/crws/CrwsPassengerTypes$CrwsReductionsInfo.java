/*
 * Represents one reduction entry: an id, a description and a flags integer, read from the JSON
 * keys reductionId, description and flags. save writes them in that order, and the ParcelReader
 * constructor reads them back in the same order.
 */
package cz.welnorex.jizdnirady.crws;

import cz.welnorex.jizdnirady.lib.base.ApiBase$ApiParcelable;

import org.json.JSONException;
import org.json.JSONObject;

import parcel.ParcelCreator;
import parcel.ParcelReader;
import parcel.ParcelWriter;

public class CrwsPassengerTypes$CrwsReductionsInfo extends ApiBase$ApiParcelable {
    public static final ParcelCreator CREATOR = new CreatorFactory(7);

    public int getReductionId() {
        return this.reductionId;
    }

    public String getDescription() {
        return this.description;
    }

    public int getFlags() {
        return this.flags;
    }

    @Override
    public void save(ParcelWriter parcelWriter, int i) {
        // This order must match the reads in the ParcelReader constructor.
        parcelWriter.write(this.reductionId);
        parcelWriter.write(this.description);
        parcelWriter.write(this.flags);
    }

    private final int reductionId;
    private final String description;
    private final int flags;

    public CrwsPassengerTypes$CrwsReductionsInfo(JSONObject json)
            throws JSONException {
        // A missing or mistyped key throws JSONException. That exception also aborts the loop in
        // CrwsPassengerTypes$CrwsGetPassengerTypeListInfo that builds these entries.
        this.reductionId = json.getInt("reductionId");
        this.description = json.getString("description");
        this.flags = json.getInt("flags");
    }

    // copies all fields of info; the second argument is not read
    public CrwsPassengerTypes$CrwsReductionsInfo(CrwsPassengerTypes$CrwsReductionsInfo info,
            CrwsPassengerTypes$CrwsReductionsInfo ignored) {
        this.reductionId = info.reductionId;
        this.description = info.description;
        this.flags = info.flags;
    }

    public CrwsPassengerTypes$CrwsReductionsInfo(ParcelReader parcelReader) {
        this.reductionId = parcelReader.readInt();
        this.description = parcelReader.readString();
        this.flags = parcelReader.readInt();
    }
}
