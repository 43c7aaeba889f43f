package cz.welnorex.jizdnirady.crws;

import cz.welnorex.jizdnirady.lib.task.TaskErrors$ITaskError;
import parcel.ParcelCreator;
import parcel.ParcelReader;
import parcel.ParcelWriter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Result of CrwsMapTrainDataAuxDescParam. Its range runs from tripStopInd to tripStopInd plus the
 * param's fromToDifference.
 */
public class CrwsDepartures$CrwsMapTrainDataAuxDescResult extends CrwsBase$CrwsResult<CrwsDepartures$CrwsMapTrainDataAuxDescParam> implements CrwsTrains$ICrwsGetTripDetailResult, CrwsTrains$ICrwsGetJourneyForMapResult {

    public static final ParcelCreator CREATOR = new DeparturesCreators(0);
    private final CrwsTrains$CrwsTrainDataInfo info;
    private final int tripStopInd;
    private t5.i_2 tripsForMap;

    public CrwsDepartures$CrwsMapTrainDataAuxDescResult(CrwsDepartures$CrwsMapTrainDataAuxDescParam crwsMapTrainDataAuxDescParam, TaskErrors$ITaskError error, CrwsTrains$CrwsTrainDataInfo crwsTrainDataInfo, int tripStopInd) {
        super(crwsMapTrainDataAuxDescParam, error);
        this.info = crwsTrainDataInfo;
        this.tripStopInd = tripStopInd;
    }

    public static CrwsTrains$CrwsTrainDataInfo infoOf(CrwsDepartures$CrwsMapTrainDataAuxDescResult result) {
        return result.info;
    }

    public static int tripStopIndOf(CrwsDepartures$CrwsMapTrainDataAuxDescResult result) {
        return result.tripStopInd;
    }

    @Override
    public boolean canShowOnMap() {
        // Negative only for error results and for invalid results read from a parcel.
        if (this.tripStopInd < 0) {
            return false;
        }
        // Every stop of the shown part must have valid coordinates, not only its ends. Example:
        // with tripStopInd 2 on a 6-stop route, indices 0 to 2 are checked for an arrival and 2 to
        // 5 for a departure.
        if ((getParam()).getIsArr()) {
            for (int i = 0; i <= this.tripStopInd; i++) {
                if (!((CrwsTrains$CrwsTrainRouteInfo) this.info.getRoute().get(i)).getStation().getCoor().isValid()) {
                    return false;
                }
            }
        } else {
            for (int i = this.tripStopInd; i < this.info.getRoute().size(); i++) {
                if (!((CrwsTrains$CrwsTrainRouteInfo) this.info.getRoute().get(i)).getStation().getCoor().isValid()) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public CrwsConnections$CrwsConnectionInfo getConnection() {
        return null;
    }

    @Override
    public t5.i_2 getFirstConnLegends() {
        return this.info.getLegends();
    }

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
        // Example: tripStopInd 3 and fromToDifference 2 give getTo 5.
        return getParam().getFromToDifference() + this.tripStopInd;
    }

    public int getTripStopInd() {
        return this.tripStopInd;
    }

    @Override
    public t5.i_2 getTripsForMap() {
        // Built on the first call and kept; later calls return the same value.
        if (this.tripsForMap == null) {
            this.tripsForMap = t5.i_2.n(new CrwsSuppliers(this, 3));
        }
        return this.tripsForMap;
    }

    public CrwsDepartures$CrwsMapTrainDataAuxDescResult(CrwsDepartures$CrwsMapTrainDataAuxDescParam crwsMapTrainDataAuxDescParam, JSONObject json) throws JSONException {
        super(crwsMapTrainDataAuxDescParam, json);
        if (isValidResult()) {
            // filled in while the route is parsed
            WrappedInd wrappedInd = new WrappedInd();
            // -1 stays if the callback never reports the stop. Math.max below then turns it into
            // 0.
            wrappedInd.value = -1;
            this.info = new CrwsTrains$CrwsTrainDataInfo(json, new AuxDescStopIndexCallback(crwsMapTrainDataAuxDescParam, wrappedInd), true, -1, -1);
            this.tripStopInd = Math.max(0, wrappedInd.value);
            return;
        }
        this.info = null;
        this.tripStopInd = 0;
    }

    public CrwsDepartures$CrwsMapTrainDataAuxDescResult(ParcelReader reader) {
        super(reader);
        // Relies on super(reader) having restored validity, matching the condition in save.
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
     * Holder that lets the callback pass the stop index back out of the constructor.
     */
    public static class WrappedInd {
        public int value;

        private WrappedInd() {}
    }
}
