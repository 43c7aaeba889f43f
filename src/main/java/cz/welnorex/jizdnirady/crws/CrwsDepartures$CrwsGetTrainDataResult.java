package cz.welnorex.jizdnirady.crws;

import cz.welnorex.jizdnirady.lib.task.TaskErrors$ITaskError;
import parcel.ParcelCreator;
import parcel.ParcelReader;
import parcel.ParcelWriter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Result of CrwsGetTrainDataParam: the train's data plus tripStopInd, an index into
 * info.getRoute().
 */
public class CrwsDepartures$CrwsGetTrainDataResult extends CrwsBase$CrwsResult<CrwsDepartures$CrwsGetTrainDataParam> implements CrwsTrains$ICrwsGetTripDetailResult, CrwsTrains$ICrwsGetJourneyForMapResult {

    public static final ParcelCreator CREATOR = new CrwsCreators(28);
    private final CrwsTrains$CrwsTrainDataInfo info;
    private final int tripStopInd;
    private t5.i_2 tripsForMap;

    public CrwsDepartures$CrwsGetTrainDataResult(CrwsDepartures$CrwsGetTrainDataParam crwsGetTrainDataParam, TaskErrors$ITaskError error, CrwsTrains$CrwsTrainDataInfo crwsTrainDataInfo, int tripStopInd) {
        super(crwsGetTrainDataParam, error);
        this.info = crwsTrainDataInfo;
        this.tripStopInd = tripStopInd;
    }

    public static CrwsTrains$CrwsTrainDataInfo infoOf(CrwsDepartures$CrwsGetTrainDataResult result) {
        return result.info;
    }

    public static int tripStopIndOf(CrwsDepartures$CrwsGetTrainDataResult result) {
        return result.tripStopInd;
    }

    @Override
    public boolean canShowOnMap() {
        // Negative only for error results and for invalid results read from a parcel.
        if (this.tripStopInd < 0) {
            return false;
        }
        // Only two stops are checked. Arrivals check the first stop and tripStopInd. Departures
        // check tripStopInd and the last stop. Stops in between may lack valid coordinates.
        if ((getParam()).getIsArr()) {
            if (!((CrwsTrains$CrwsTrainRouteInfo) this.info.getRoute().get(0)).getStation().getCoor().isValid() || !((CrwsTrains$CrwsTrainRouteInfo) this.info.getRoute().get(this.tripStopInd)).getStation().getCoor().isValid()) {
                return false;
            }
            return true;
        } else if (!((CrwsTrains$CrwsTrainRouteInfo) this.info.getRoute().get(this.tripStopInd)).getStation().getCoor().isValid() || !((CrwsTrains$CrwsTrainRouteInfo) this.info.getRoute().get(this.info.getRoute().size() - 1)).getStation().getCoor().isValid()) {
            return false;
        } else {
            return true;
        }
    }

    @Override
    public CrwsConnections$CrwsConnectionInfo getConnection() {
        return null;
    }

    @Override
    public t5.i_2 getFirstConnLegends() {
        return this.info.getLegends();
    }

    /**
     * getFrom and getTo both return tripStopInd, so the range is a single stop.
     */
    @Override
    public int getFrom() {
        return this.tripStopInd;
    }

    @Override
    public CrwsTrains$CrwsTrainDataInfo getInfo() {
        return this.info;
    }

    @Override
    public int getTo() {
        return this.tripStopInd;
    }

    public int getTripStopInd() {
        return this.tripStopInd;
    }

    @Override
    public t5.i_2 getTripsForMap() {
        // Built on the first call and kept; later calls return the same value.
        if (this.tripsForMap == null) {
            this.tripsForMap = t5.i_2.n(new CrwsSuppliers(this, 2));
        }
        return this.tripsForMap;
    }

    public CrwsDepartures$CrwsGetTrainDataResult(CrwsDepartures$CrwsGetTrainDataParam crwsGetTrainDataParam, JSONObject json) throws JSONException {
        super(crwsGetTrainDataParam, json);
        if (isValidResult()) {
            // filled in while the route is parsed
            WrappedInd wrappedInd = new WrappedInd();
            // -1 stays if the callback never reports the stop. Math.max below then turns it into
            // 0, the first route entry.
            wrappedInd.value = -1;
            this.info = new CrwsTrains$CrwsTrainDataInfo(json, new TrainDataStopIndexCallback(crwsGetTrainDataParam, wrappedInd), true, -1, -1);
            this.tripStopInd = Math.max(0, wrappedInd.value);
            return;
        }
        this.info = null;
        this.tripStopInd = 0;
    }

    public CrwsDepartures$CrwsGetTrainDataResult(ParcelReader reader) {
        super(reader);
        // super(reader) must already have restored validity, so this branch matches the one in
        // save.
        if (isValidResult()) {
            this.info = (CrwsTrains$CrwsTrainDataInfo) reader.readObject(CrwsTrains$CrwsTrainDataInfo.CREATOR);
            this.tripStopInd = reader.readInt();
            return;
        }
        this.info = null;
        this.tripStopInd = -1;
    }

    @Override
    public void save(ParcelWriter writer, int parcelFlags) {
        super.save(writer, parcelFlags);
        if (isValidResult()) {
            writer.write(this.info, parcelFlags);
            writer.write(this.tripStopInd);
        }
    }

    /**
     * Mutable holder that lets the callback pass the stop index back out of the constructor.
     */
    public static class WrappedInd {
        public int value;

        private WrappedInd() {}
    }
}
