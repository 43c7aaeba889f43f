/*
 * Holds one saved connection together with its search parameters, its `auxDesc` key, and the time
 * it was saved. It is the item type that the journeys store compares and remaps. Every field is
 * final, so a change produces a new copy through `withInfo` or `cloneWtCombId`. Persistence writes
 * the fields in a fixed order in `save`, and the parcel constructor reads them back in the same
 * order; the connection travels as a JSON string.
 */
package cz.welnorex.jizdnirady.db;

import cz.welnorex.jizdnirady.crws.CrwsConnections;
import cz.welnorex.jizdnirady.lib.base.ApiBase;

import apidata.ApiDataWriter;
import apidata.ApiParcelCreator;
import parcel.ParcelReader;

import app.util.ObjectUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class SavedJourney extends ApiBase.ApiParcelable implements JourneysDbItem {

    /**
     * Serialized as JSON text, not as a parcelable object.
     */
    public final CrwsConnections.CrwsConnectionInfo info;
    public final String auxDesc;
    public final FjParamsDb.FjParam fjParam;
    public final boolean isArr;
    public final time.DateTime normalIntervalStart;
    /**
     * Milliseconds since the epoch when the item was created; it is the only key for sorting.
     */
    public final long timeStamp;

    /**
     * Stamps the current time, so a new item sorts ahead of older ones.
     */
    public SavedJourney(CrwsConnections.CrwsConnectionInfo info, String auxDesc, FjParamsDb.FjParam fjParam, boolean isArr, time.DateTime normalIntervalStart) {
        this(info, auxDesc, fjParam, isArr, normalIntervalStart, System.currentTimeMillis());
    }

    /**
     * Keeps the original `timeStamp`, so a remapped item keeps its place in the sorted order.
     */
    @Override
    public SavedJourney cloneWtCombId(String newCombId) {
        return new SavedJourney(info, auxDesc, fjParam.cloneWtCombId(newCombId), isArr, normalIntervalStart, timeStamp);
    }

    @Override
    public boolean auxDescEquals(JourneysDbItem item) {
        return auxDescEquals(item.getAuxDesc());
    }

    /**
     * Also keeps `timeStamp`, so refreshing the connection data does not reorder the item.
     */
    public SavedJourney withInfo(CrwsConnections.CrwsConnectionInfo info) {
        return new SavedJourney(info, auxDesc, fjParam, isArr, normalIntervalStart, timeStamp);
    }

    public SavedJourney cloneWithNewData(CrwsConnections.CrwsConnectionInfo info) {
        return withInfo(info);
    }

    @Override
    public String getAuxDesc() {
        return auxDesc;
    }

    @Override
    public String getCombId() {
        return fjParam.getCombId();
    }

    /**
     * Uses the first train's first time, or a default-constructed `time.DateTime` when the
     * connection has no trains.
     */
    @Override
    public time.DateTime getFirstTrainDeparture() {
        if (!info.getTrains().isEmpty()) {
            return info.getTrains().get(0).getDateTime1();
        }
        return new time.DateTime();
    }

    public FjParamsDb.FjParam getFjParam() {
        return fjParam;
    }

    public CrwsConnections.CrwsConnectionInfo getInfo() {
        return info;
    }

    public boolean getIsArr() {
        return isArr;
    }

    public time.DateTime getNormalIntervalStart() {
        return normalIntervalStart;
    }

    @Override
    public long getTimeStamp() {
        return timeStamp;
    }

    /**
     * Compares train count, departure and arrival date-times, and endpoint station names, not
     * individual trains. Two connections with the same ends and times and an equal train count
     * therefore match.
     */
    @Override
    public boolean journeyIdEquals(CrwsConnections.CrwsConnectionInfo info) {
        return this.info.getTrains().size() == info.getTrains().size() &&
                this.info.getDepDateTime().z(info.getDepDateTime()) &&
                this.info.getArrDateTime().z(info.getArrDateTime()) &&
                ObjectUtils.equalsNullSafe(
                        this.info.getDepStop().getStation().getName(),
                        info.getDepStop().getStation().getName()) &&
                ObjectUtils.equalsNullSafe(
                        this.info.getArrStop().getStation().getName(),
                        info.getArrStop().getStation().getName());
    }

    /**
     * The write order must match the parcel constructor exactly: info JSON, auxDesc, fjParam,
     * isArr, normalIntervalStart, timeStamp.
     */
    @Override
    public void save(ApiDataWriter dataWriter, int writeFlags) {
        try {
            dataWriter.write(info.createJSON().toString());
        }
        catch (JSONException e)
        {
            // The checked JSON error is rethrown unchecked, because `save` cannot declare it.
            throw new RuntimeException("Exception while serializing SavedJourney.info!", e);
        }
        dataWriter.write(auxDesc);
        dataWriter.write(fjParam, writeFlags);
        dataWriter.write(isArr);
        dataWriter.write(normalIntervalStart);
        dataWriter.write(timeStamp);
    }

    public SavedJourney(CrwsConnections.CrwsConnectionInfo info, String auxDesc, FjParamsDb.FjParam fjParam, boolean isArr, time.DateTime normalIntervalStart, long timeStamp) {
        this.info = info;
        this.auxDesc = auxDesc;
        this.fjParam = fjParam;
        this.isArr = isArr;
        this.normalIntervalStart = normalIntervalStart;
        this.timeStamp = timeStamp;
    }

    @Override
    public boolean auxDescEquals(String auxDesc) {
        return ObjectUtils.equalsNullSafe(this.auxDesc, auxDesc);
    }

    /**
     * Sorts newest first: a stamp of 2000 against 1000 returns -1, so the first goes earlier.
     * Equal stamps compare as 0 whatever their `auxDesc`.
     */
    @Override
    public int compareTo(JourneysDbItem another) {
        if (timeStamp != another.getTimeStamp()) {
            return timeStamp > another.getTimeStamp() ? -1 : 1;
        }
        else {
            return 0;
        }
    }

    public static final ApiParcelCreator CREATOR = new ApiParcelCreator() {
        @Override
        public SavedJourney readFrom(ParcelReader parcelReader) {
            return new SavedJourney(parcelReader);
        }

        @Override
        public SavedJourney[] newArray (int size) {
            return new SavedJourney[size];
        }
    };

    /**
     * Reads fields in the order `save` wrote them; any change to one side must be made to the
     * other.
     */
    public SavedJourney(ParcelReader parcelReader)
    {
        try {
            this.info = new CrwsConnections.CrwsConnectionInfo(new JSONObject(parcelReader.readString()), true);
        }
        catch (JSONException e)
        {
            throw new RuntimeException("Exception while deserializing SavedJourney.info!", e);
        }
        this.auxDesc = parcelReader.readString();
        this.fjParam = (FjParamsDb.FjParam) parcelReader.readObject(FjParamsDb.FjParam.CREATOR);
        this.isArr = parcelReader.readBoolean();
        this.normalIntervalStart = parcelReader.readDateTime();
        this.timeStamp = parcelReader.readLong();
    }
}
