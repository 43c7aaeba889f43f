package cz.welnorex.jizdnirady.crws;

import cz.welnorex.jizdnirady.lib.task.TaskErrors$ITaskError;
import cz.welnorex.jizdnirady.lib.task.TaskContext;
import parcel.ParcelCreator;
import parcel.ParcelReader;
import parcel.ParcelWriter;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request for one train's data, addressed by combId, ttIndex and train in the path. Used for both
 * trip-detail and map requests.
 */
public class CrwsDepartures$CrwsGetTrainDataParam extends CrwsBase$CrwsParam implements CrwsTrains$ICrwsGetTripDetailParam, CrwsTrains$ICrwsGetJourneyForMapParam {

    public static final ParcelCreator CREATOR = new CrwsCreators(27);
    private final String combId;
    private final int ttIndex;
    private final int train;
    private final int station;
    private final tb.c dateTime;
    private final boolean isArr;
    private final String delayQuery;
    private final boolean withCoors;
    private final boolean canShowIdsLine;

    public CrwsDepartures$CrwsGetTrainDataParam(String combId, int ttIndex, int train, int station, tb.c dateTime, boolean isArr, String delayQuery, boolean withCoors, boolean canShowIdsLine) {
        this.combId = combId;
        this.ttIndex = ttIndex;
        this.train = train;
        this.station = station;
        this.dateTime = dateTime;
        this.isArr = isArr;
        this.delayQuery = delayQuery;
        this.withCoors = withCoors;
        this.canShowIdsLine = canShowIdsLine;
    }

    @Override
    public void addPathSegments(CrwsEnvironment environment, TaskContext taskContext, List<String> list) {
        // The path order is combId, "trains", ttIndex, train.
        list.add(this.combId);
        list.add("trains");
        list.add(String.valueOf(this.ttIndex));
        list.add(String.valueOf(this.train));
    }

    @Override
    public void addQueryParams(CrwsEnvironment environment, TaskContext taskContext, Map<String, String> map) {
        map.put("station", String.valueOf(this.station));
        map.put("date", CrwsDateFormatter.dateFormat.c(this.dateTime));
        map.put("isArr", String.valueOf(this.isArr));
        // The two values differ only by canShowIdsLine. They are the same pair
        // CrwsMapTrainDataAuxDescParam sends.
        map.put("remMask", String.valueOf(!this.canShowIdsLine ? 1073804287 : 1074328575));
        // withCoors chooses between two fixed ttDetails values, also used by
        // CrwsMapTrainDataAuxDescParam.
        if (this.withCoors) {
            map.put("ttDetails", String.valueOf(3170534137670967585L));
        } else {
            map.put("ttDetails", String.valueOf(2314991083395751971L));
        }
    }

    @Override
    public CrwsDepartures$CrwsGetTrainDataResult createErrorResult(CrwsEnvironment environment, TaskContext taskContext, TaskErrors$ITaskError error) {
        // Error results carry no info and tripStopInd -1, so canShowOnMap returns false for them.
        return new CrwsDepartures$CrwsGetTrainDataResult(this, error, null, -1);
    }

    @Override
    public CrwsDepartures$CrwsGetTrainDataResult createResult(CrwsEnvironment environment, TaskContext taskContext, JSONObject json) throws JSONException {
        return new CrwsDepartures$CrwsGetTrainDataResult(this, json);
    }

    @Override
    public CrwsDepartures$CrwsGetTrainDataParam cloneWithCoors(boolean withCoors) {
        return new CrwsDepartures$CrwsGetTrainDataParam(this.combId, this.ttIndex, this.train, this.station, this.dateTime, this.isArr, this.delayQuery, withCoors, this.canShowIdsLine);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof CrwsDepartures$CrwsGetTrainDataParam)) {
            return false;
        }
        CrwsDepartures$CrwsGetTrainDataParam crwsGetTrainDataParam = (CrwsDepartures$CrwsGetTrainDataParam) obj;
        if (!u0.l_2.f(this.combId, crwsGetTrainDataParam.combId) || this.ttIndex != crwsGetTrainDataParam.ttIndex || this.train != crwsGetTrainDataParam.train || this.station != crwsGetTrainDataParam.station || !u0.l_2.f(this.dateTime, crwsGetTrainDataParam.dateTime) || this.isArr != crwsGetTrainDataParam.isArr || !u0.l_2.f(this.delayQuery, crwsGetTrainDataParam.delayQuery) || this.withCoors != crwsGetTrainDataParam.withCoors || this.canShowIdsLine != crwsGetTrainDataParam.canShowIdsLine) {
            return false;
        }
        return true;
    }

    @Override
    public String getCombId() {
        return this.combId;
    }

    public tb.c getDateTime() {
        return this.dateTime;
    }

    @Override
    public String getDelayQuery() {
        return this.delayQuery;
    }

    @Override
    public boolean getIsArr() {
        return this.isArr;
    }

    public int getStation() {
        return this.station;
    }

    public int getTrain() {
        return this.train;
    }

    public int getTtIndex() {
        return this.ttIndex;
    }

    public boolean getWithCoors() {
        return this.withCoors;
    }

    @Override
    public int hashCode() {
        // Mixes the same nine fields that equals compares. A field added to one must be added to
        // the other.
        int hash = (((com.albedor.threeds.sdk.infrastructure.b.a(493, 29, this.combId) + this.ttIndex) * 29 + this.train) * 29 + this.station) * 29;
        return (com.albedor.threeds.sdk.infrastructure.b.a(((u0.l_2.m(this.dateTime) + hash) * 29 + (this.isArr ? 1 : 0)) * 29, 29, this.delayQuery) + (this.withCoors ? 1 : 0)) * 29 + (this.canShowIdsLine ? 1 : 0);
    }

    public boolean isCanShowIdsLine() {
        return this.canShowIdsLine;
    }

    /**
     * Reads fields in the order save writes them. There is no version check.
     */
    public CrwsDepartures$CrwsGetTrainDataParam(ParcelReader reader) {
        this.combId = reader.readString();
        this.ttIndex = reader.readInt();
        this.train = reader.readInt();
        this.station = reader.readInt();
        this.dateTime = reader.readDateTime();
        this.isArr = reader.readBoolean();
        this.delayQuery = reader.readString();
        this.withCoors = reader.readBoolean();
        this.canShowIdsLine = reader.readBoolean();
    }

    @Override
    public void save(ParcelWriter writer, int parcelFlags) {
        writer.write(this.combId);
        writer.write(this.ttIndex);
        writer.write(this.train);
        writer.write(this.station);
        writer.write(this.dateTime);
        writer.write(this.isArr);
        writer.write(this.delayQuery);
        writer.write(this.withCoors);
        writer.write(this.canShowIdsLine);
    }
}
