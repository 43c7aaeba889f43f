package cz.welnorex.jizdnirady.crws;

import cz.welnorex.jizdnirady.lib.task.TaskErrors$ITaskError;
import parcel.ParcelCreator;
import parcel.ParcelReader;
import parcel.ParcelWriter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Result of a departure-table search. info is null whenever the result is not valid, error results
 * included.
 */
public class CrwsDepartures$CrwsSearchDepartureTableResult extends CrwsBase$CrwsResult<CrwsDepartures$CrwsSearchDepartureTableParam> {

    public static final ParcelCreator CREATOR = new DeparturesCreators(2);
    private final CrwsDepartures$CrwsDepartureTableInfo info;

    public CrwsDepartures$CrwsSearchDepartureTableResult(CrwsDepartures$CrwsSearchDepartureTableParam crwsSearchDepartureTableParam, TaskErrors$ITaskError error, CrwsDepartures$CrwsDepartureTableInfo info) {
        super(crwsSearchDepartureTableParam, error);
        this.info = info;
    }

    public CrwsDepartures$CrwsDepartureTableInfo getInfo() {
        return this.info;
    }

    public CrwsDepartures$CrwsSearchDepartureTableResult(CrwsDepartures$CrwsSearchDepartureTableParam crwsSearchDepartureTableParam, JSONObject json) throws JSONException {
        super(crwsSearchDepartureTableParam, json);
        // info is parsed only for a valid result. A JSONException from the table or any of its
        // trains propagates out of this constructor.
        if (isValidResult()) {
            this.info = new CrwsDepartures$CrwsDepartureTableInfo(json);
        } else {
            this.info = null;
        }
    }

    public CrwsDepartures$CrwsSearchDepartureTableResult(ParcelReader reader) {
        super(reader);
        // Mirrors save: info is in the parcel only for valid results, and super(reader) must
        // restore validity first.
        if (isValidResult()) {
            this.info = (CrwsDepartures$CrwsDepartureTableInfo) reader.readObject(CrwsDepartures$CrwsDepartureTableInfo.CREATOR);
        } else {
            this.info = null;
        }
    }

    @Override
    public void save(ParcelWriter writer, int parcelFlags) {
        super.save(writer, parcelFlags);
        if (isValidResult()) {
            writer.write(this.info, parcelFlags);
        }
    }
}
