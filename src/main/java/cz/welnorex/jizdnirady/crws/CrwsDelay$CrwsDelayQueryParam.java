package cz.welnorex.jizdnirady.crws;

import cz.welnorex.jizdnirady.lib.task.TaskContext;
import cz.welnorex.jizdnirady.lib.task.TaskErrors$ITaskError;
import u0.JourneyComparator;
import z7.ParcelCreator;
import z7.ParcelReader;
import z7.ParcelWriter;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request for a delay query. combId becomes a URL path segment and delayQuery a query parameter.
 */
public class CrwsDelay$CrwsDelayQueryParam extends CrwsBase$CrwsParam {

    public CrwsDelay$CrwsDelayQueryParam(String combId, String delayQuery) {
        this.combId = combId;
        this.delayQuery = delayQuery;
    }

    @Override
    public void addQueryParams(CrwsContext crwsContext, TaskContext taskContext, Map<String, String> params) {
        params.put("delayQuery", delayQuery);
    }

    @Override
    public void addPathSegments(CrwsContext crwsContext, TaskContext taskContext, List<String> pathSegments) {
        // Order matters here: combId is added before the fixed "delays" segment, so the path ends
        // in "<combId>/delays".
        pathSegments.add(combId);
        pathSegments.add("delays");
    }

    @Override
    public CrwsDelay$CrwsDelayQueryResult createResult(CrwsContext crwsContext, TaskContext taskContext, JSONObject obj) throws JSONException {
        return new CrwsDelay$CrwsDelayQueryResult(this, obj);
    }

    @Override
    public CrwsDelay$CrwsDelayQueryResult createErrorResult(CrwsContext crwsContext, TaskContext taskContext, TaskErrors$ITaskError err) {
        // Error results carry no position info, so getInfo on them returns null.
        return new CrwsDelay$CrwsDelayQueryResult(this, err, null);
    }

    /**
     * The parcel order is combId, then delayQuery. The ParcelReader constructor reads the fields
     * back in this same order.
     */
    @Override
    public void save(ParcelWriter writer, int flags) {
        writer.write(combId);
        writer.write(delayQuery);
    }

    public CrwsDelay$CrwsDelayQueryParam(ParcelReader reader) {
        this.combId = reader.readString();
        this.delayQuery = reader.readString();
    }

    public static final ParcelCreator CREATOR = new ParcelCreatorImpl(21);


    public String getCombId() {
        return combId;
    }

    public String getDelayQuery() {
        return delayQuery;
    }


    /**
     * hashCode and equals both use exactly combId and delayQuery. Keep the two methods in step
     * when fields change.
     */
    @Override
    public int hashCode() {
        int hash = com.albedor.threeds.sdk.infrastructure.b.a(493, 29, combId);
        return JourneyComparator.hash(delayQuery) + hash;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof CrwsDelay$CrwsDelayQueryParam)) {
            return false;
        } else {
            CrwsDelay$CrwsDelayQueryParam o = (CrwsDelay$CrwsDelayQueryParam)other;
            // Two params are equal only when both combId and delayQuery match.
            return !JourneyComparator.equal(combId, o.combId) ? false : JourneyComparator.equal(delayQuery, o.delayQuery);
        }
    }

    private final String combId;
    private final String delayQuery;
}
