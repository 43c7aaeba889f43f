/*
 * Describes a request for the passenger types of one combination identified by combId. The request
 * path is combId followed by "passengerTypes", and no query parameters are added. A server
 * response becomes a CrwsPassengerTypes$CrwsGetPassengerTypeListResult through createResult, and a
 * failure becomes one through createErrorResult. Equality, hashing and the parcel form all depend
 * on combId alone.
 */
package cz.welnorex.jizdnirady.crws;

import cz.welnorex.jizdnirady.lib.task.TaskContext;
import cz.welnorex.jizdnirady.lib.task.TaskErrors$ITaskError;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import objects.JourneyComparator;
import parcel.ParcelCreator;
import parcel.ParcelReader;
import parcel.ParcelWriter;

public class CrwsPassengerTypes$CrwsGetPassengerTypeListParam extends CrwsBase$CrwsParam {
    public static final ParcelCreator CREATOR = new CreatorFactory(4);

    public String getCombId() {
        return this.combId;
    }

    @Override
    public int hashCode() {
        // Adds a constant to the combId hash, so two params with equal combId still hash alike,
        // which keeps hashCode consistent with equals.
        return JourneyComparator.hashOf(this.combId) + 493;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof CrwsPassengerTypes$CrwsGetPassengerTypeListParam)) return false;
        // Only combId is compared; no other state takes part in equality.
        return JourneyComparator.equal(this.combId,
                ((CrwsPassengerTypes$CrwsGetPassengerTypeListParam) obj).combId);
    }

    @Override
    public void addPathSegments(CrwsContext crwsContext, TaskContext taskContext,
                                List<String> list) {
        // combId must come before the literal. For example, combId "A1" yields the segments ["A1",
        // "passengerTypes"].
        list.add(this.combId);
        list.add("passengerTypes");
    }

    @Override
    public void addQueryParams(CrwsContext crwsContext, TaskContext taskContext,
                               Map<String, String> map) {
    }

    @Override
    public CrwsPassengerTypes$CrwsGetPassengerTypeListResult createErrorResult(
            CrwsContext crwsContext, TaskContext taskContext, TaskErrors$ITaskError error) {
        // The error result carries no info, so getInfo on it returns null.
        return new CrwsPassengerTypes$CrwsGetPassengerTypeListResult(this, error,
                null);
    }

    @Override
    public CrwsPassengerTypes$CrwsGetPassengerTypeListResult createResult(
            CrwsContext crwsContext, TaskContext taskContext, JSONObject json)
            throws JSONException {
        // JSONException from parsing the response propagates to the caller of createResult.
        return new CrwsPassengerTypes$CrwsGetPassengerTypeListResult(this, json);
    }

    @Override
    public void save(ParcelWriter parcelWriter, int i) {
        // combId is the only parcelled state and is read back by the ParcelReader constructor.
        parcelWriter.write(this.combId);
    }

    private final String combId;

    public CrwsPassengerTypes$CrwsGetPassengerTypeListParam(String combId) {
        this.combId = combId;
    }

    public CrwsPassengerTypes$CrwsGetPassengerTypeListParam(ParcelReader parcelReader) {
        this.combId = parcelReader.readString();
    }
}
