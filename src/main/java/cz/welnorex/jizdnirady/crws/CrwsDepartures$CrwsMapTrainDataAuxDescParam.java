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
 * Like CrwsGetTrainDataParam, but the train is picked by auxDesc, sent as "desc", instead of by
 * ttIndex and train in the path. fromToDifference sets how far the result's getTo lies past
 * getFrom.
 */
public class CrwsDepartures$CrwsMapTrainDataAuxDescParam extends CrwsBase$CrwsParam implements CrwsTrains$ICrwsGetTripDetailParam, CrwsTrains$ICrwsGetJourneyForMapParam {

    public static final ParcelCreator CREATOR = new CrwsCreators(29);
    private final String combId;
    private final int station;
    private final tb.c dateTime;
    private final boolean isArr;
    private final String delayQuery;
    private final boolean withCoors;
    private final boolean canShowIdsLine;
    private final String auxDesc;
    private final int fromToDifference;

    public CrwsDepartures$CrwsMapTrainDataAuxDescParam(String combId, int station, tb.c dateTime, boolean isArr, String delayQuery, boolean withCoors, boolean canShowIdsLine, String auxDesc, int fromToDifference) {
        this.combId = combId;
        this.station = station;
        this.dateTime = dateTime;
        this.isArr = isArr;
        this.delayQuery = delayQuery;
        this.withCoors = withCoors;
        this.canShowIdsLine = canShowIdsLine;
        this.auxDesc = auxDesc;
        this.fromToDifference = fromToDifference;
    }

    /**
     * Static accessor, same value as getFromToDifference.
     */
    public static int fromToDifferenceOf(CrwsDepartures$CrwsMapTrainDataAuxDescParam param) {
        return param.fromToDifference;
    }

    @Override
    public void addPathSegments(CrwsEnvironment environment, TaskContext taskContext, List<String> list) {
        // The path is only combId and "trains"; the train is identified by "desc".
        list.add(this.combId);
        list.add("trains");
    }

    @Override
    public void addQueryParams(CrwsEnvironment environment, TaskContext taskContext, Map<String, String> map) {
        // Same remMask and ttDetails values as CrwsGetTrainDataParam.
        map.put("remMask", String.valueOf(!this.canShowIdsLine ? 1073804287 : 1074328575));
        if (this.withCoors) {
            map.put("ttDetails", String.valueOf(3170534137670967585L));
        } else {
            map.put("ttDetails", String.valueOf(2314991083395751971L));
        }
        map.put("desc", this.auxDesc);
    }

    @Override
    public CrwsDepartures$CrwsMapTrainDataAuxDescResult createErrorResult(CrwsEnvironment environment, TaskContext taskContext, TaskErrors$ITaskError error) {
        // No info and index -1 make canShowOnMap return false for error results.
        return new CrwsDepartures$CrwsMapTrainDataAuxDescResult(this, error, null, -1);
    }

    @Override
    public CrwsDepartures$CrwsMapTrainDataAuxDescResult createResult(CrwsEnvironment environment, TaskContext taskContext, JSONObject json) throws JSONException {
        return new CrwsDepartures$CrwsMapTrainDataAuxDescResult(this, json);
    }

    @Override
    public CrwsDepartures$CrwsMapTrainDataAuxDescParam cloneWithCoors(boolean withCoors) {
        // Copies every other field, fromToDifference included.
        return new CrwsDepartures$CrwsMapTrainDataAuxDescParam(this.combId, this.station, this.dateTime, this.isArr, this.delayQuery, withCoors, this.canShowIdsLine, this.auxDesc, this.fromToDifference);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        CrwsDepartures$CrwsMapTrainDataAuxDescParam crwsMapTrainDataAuxDescParam = (CrwsDepartures$CrwsMapTrainDataAuxDescParam) obj;
        if (this.station != crwsMapTrainDataAuxDescParam.station || this.isArr != crwsMapTrainDataAuxDescParam.isArr || this.withCoors != crwsMapTrainDataAuxDescParam.withCoors || this.canShowIdsLine != crwsMapTrainDataAuxDescParam.canShowIdsLine || this.fromToDifference != crwsMapTrainDataAuxDescParam.fromToDifference) {
            return false;
        }
        String combId = this.combId;
        if (combId == null ? crwsMapTrainDataAuxDescParam.combId != null : !combId.equals(crwsMapTrainDataAuxDescParam.combId)) {
            return false;
        }
        ub.c dateTime = this.dateTime;
        if (dateTime == null ? crwsMapTrainDataAuxDescParam.dateTime != null : !dateTime.equals(crwsMapTrainDataAuxDescParam.dateTime)) {
            return false;
        }
        String delayQuery = this.delayQuery;
        if (delayQuery == null ? crwsMapTrainDataAuxDescParam.delayQuery != null : !delayQuery.equals(crwsMapTrainDataAuxDescParam.delayQuery)) {
            return false;
        }
        String auxDesc = this.auxDesc;
        String otherAuxDesc = crwsMapTrainDataAuxDescParam.auxDesc;
        if (auxDesc != null) {
            return auxDesc.equals(otherAuxDesc);
        }
        if (otherAuxDesc == null) {
            return true;
        }
        return false;
    }

    public String getAuxDesc() {
        return this.auxDesc;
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

    public int getFromToDifference() {
        return this.fromToDifference;
    }

    @Override
    public boolean getIsArr() {
        return this.isArr;
    }

    public int getStation() {
        return this.station;
    }

    public boolean getWithCoors() {
        return this.withCoors;
    }

    @Override
    public int hashCode() {
        String combId = this.combId;
        int hash = ((combId != null ? combId.hashCode() : 0) * 31 + this.station) * 31;
        ub.c dateTime = this.dateTime;
        int hash1 = ((hash + (dateTime != null ? dateTime.hashCode() : 0)) * 31 + (this.isArr ? 1 : 0)) * 31;
        String delayQuery = this.delayQuery;
        int hash2 = (((hash1 + (delayQuery != null ? delayQuery.hashCode() : 0)) * 31 + (this.withCoors ? 1 : 0)) * 31 + (this.canShowIdsLine ? 1 : 0)) * 31;
        String auxDesc = this.auxDesc;
        return (hash2 + (auxDesc != null ? auxDesc.hashCode() : 0)) * 31 + this.fromToDifference;
    }

    public boolean isCanShowIdsLine() {
        return this.canShowIdsLine;
    }

    /**
     * Same order as save and no version check, so changing one field shifts every read after it.
     */
    public CrwsDepartures$CrwsMapTrainDataAuxDescParam(ParcelReader reader) {
        this.combId = reader.readString();
        this.station = reader.readInt();
        this.dateTime = reader.readDateTime();
        this.isArr = reader.readBoolean();
        this.delayQuery = reader.readString();
        this.withCoors = reader.readBoolean();
        this.canShowIdsLine = reader.readBoolean();
        this.auxDesc = reader.readString();
        this.fromToDifference = reader.readInt();
    }

    @Override
    public void save(ParcelWriter writer, int parcelFlags) {
        writer.write(this.combId);
        writer.write(this.station);
        writer.write(this.dateTime);
        writer.write(this.isArr);
        writer.write(this.delayQuery);
        writer.write(this.withCoors);
        writer.write(this.canShowIdsLine);
        writer.write(this.auxDesc);
        writer.write(this.fromToDifference);
    }
}
