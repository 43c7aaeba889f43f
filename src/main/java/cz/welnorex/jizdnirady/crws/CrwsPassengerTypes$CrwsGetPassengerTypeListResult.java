/*
 * Wraps the outcome of a passenger-type request. The base class holds the param and the error or
 * response state. This class adds a CrwsPassengerTypes$CrwsGetPassengerTypeListInfo payload only
 * when isValidResult() is true. Each constructor and save apply that same test, so info is null
 * for invalid results and is then neither written to nor read from the parcel.
 */
package cz.welnorex.jizdnirady.crws;

import cz.welnorex.jizdnirady.lib.task.TaskErrors$ITaskError;

import org.json.JSONException;
import org.json.JSONObject;

import parcel.ParcelCreator;
import parcel.ParcelReader;
import parcel.ParcelWriter;

public class CrwsPassengerTypes$CrwsGetPassengerTypeListResult extends CrwsBase$CrwsResult<CrwsPassengerTypes$CrwsGetPassengerTypeListParam> {
    public static final ParcelCreator
            CREATOR = new CreatorFactory(5);

    public CrwsPassengerTypes$CrwsGetPassengerTypeListInfo getInfo() {
        return this.info;
    }

    @Override
    public boolean isCacheableResult() {
        // Results of this request are never reported as cacheable.
        return false;
    }

    @Override
    public void save(ParcelWriter parcelWriter, int i) {
        super.save(parcelWriter, i);
        // The ParcelReader constructor applies the same test right after the base fields, so both
        // sides must agree on it for the stream to stay aligned.
        if (isValidResult()) {
            parcelWriter.write(this.info, i);
        }
    }

    private final CrwsPassengerTypes$CrwsGetPassengerTypeListInfo info;

    public CrwsPassengerTypes$CrwsGetPassengerTypeListResult(
            CrwsPassengerTypes$CrwsGetPassengerTypeListParam param,
            TaskErrors$ITaskError error, CrwsPassengerTypes$CrwsGetPassengerTypeListInfo info) {
        super(param, error);
        this.info = info;
    }

    public CrwsPassengerTypes$CrwsGetPassengerTypeListResult(
            CrwsPassengerTypes$CrwsGetPassengerTypeListParam param,
            JSONObject json) throws JSONException {
        super(param, json);
        // Parsing runs only for valid results; a JSONException from the info constructor
        // propagates out of this one.
        if (isValidResult()) {
            this.info = new CrwsPassengerTypes$CrwsGetPassengerTypeListInfo(json);
        } else {
            this.info = null;
        }
    }

    public CrwsPassengerTypes$CrwsGetPassengerTypeListResult(ParcelReader parcelReader) {
        super(parcelReader);
        if (isValidResult()) {
            // The cast holds because readObject is given this info type's CREATOR.
            this.info = (CrwsPassengerTypes$CrwsGetPassengerTypeListInfo) parcelReader.readObject(
                    CrwsPassengerTypes$CrwsGetPassengerTypeListInfo.CREATOR);
        } else {
            this.info = null;
        }
    }
}
