/*
 * Holds the reply to a single-train request as a list of CrwsConnectionTrainInfo entries built
 * from the reply's "data" array, and the getters here read only the first entry. A valid result
 * carries infos and an invalid one carries null. The JSON constructor, the parcel constructor and
 * save all branch on isValidResult in the same way, so a parcel holds infos exactly when the
 * result is valid. Map support comes from the first entry's train data: the route endpoints decide
 * canShowOnMap, and the map trip list is built once on demand.
 */
package cz.welnorex.jizdnirady.crws;

import cz.welnorex.jizdnirady.lib.task.TaskErrors$ITaskError;

import java.util.Arrays;

import json.JsonHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import parcel.ParcelCreator;
import parcel.ParcelReader;
import parcel.ParcelWriter;

public class CrwsConnections$CrwsGetConnectionTrainResult extends CrwsBase$CrwsResult<CrwsConnections$CrwsGetConnectionTrainParam> implements CrwsTrains$ICrwsGetTripDetailResult, CrwsTrains$ICrwsGetJourneyForMapResult
{
    
    private final t5.i_2 infos;
    
    /**
     * Built on the first getTripsForMap call and cached. save does not write it, so a restored
     * result builds it again.
     */
    private t5.i_2 tripsForMap;
    
    
    public static final ParcelCreator CREATOR = new CrwsCreator(4);
    
    
    public CrwsConnections$CrwsGetConnectionTrainResult(CrwsConnections$CrwsGetConnectionTrainParam param, TaskErrors$ITaskError error, t5.i_2 infos) {
        super(param, error);
        this.infos = infos;
    }
    
    
    /**
     * True only when both the first and the last route stations have valid coordinates, which
     * requires a non-empty route.
     */
    @Override
    public boolean canShowOnMap() {
        return ((CrwsTrains$CrwsTrainRouteInfo) this.getInfo().getRoute().get(0)).getStation().getCoor().isValid() && ((CrwsTrains$CrwsTrainRouteInfo) this.getInfo().getRoute().get(this.getInfo().getRoute().size() - 1)).getStation().getCoor().isValid();
    }
    
    
    /**
     * Always null, because this result exposes its train data through getInfo rather than through
     * a connection object.
     */
    @Override
    public CrwsConnections$CrwsConnectionInfo getConnection() {
        return null;
    }
    
    
    @Override
    public t5.i_2 getFirstConnLegends() {
        return this.getInfo().getLegends();
    }
    
    
    /**
     * getFrom, getTo and getInfo all read infos.get(0), so they need a valid result with at least
     * one entry.
     */
    @Override
    public int getFrom() {
        return ((CrwsConnections$CrwsConnectionTrainInfo) infos.get(0)).getFrom();
    }
    
    
    @Override
    public CrwsTrains$CrwsTrainDataInfo getInfo() {
        return ((CrwsConnections$CrwsConnectionTrainInfo) infos.get(0)).getTrainData();
    }
    
    
    public t5.i_2 getInfos() {
        return infos;
    }
    
    
    @Override
    public int getTo() {
        return ((CrwsConnections$CrwsConnectionTrainInfo) infos.get(0)).getTo();
    }
    
    
    @Override
    public t5.i_2 getTripsForMap() {
        if (tripsForMap == null) {
            tripsForMap = t5.i_2.n(new TripsForMapSupplier(this, 1));
        }
        
        return tripsForMap;
    }
    
    
    /**
     * Writes infos only for a valid result, matching the parcel constructor, which reads infos
     * only when isValidResult holds after super has restored the base state.
     */
    @Override
    public void save(ParcelWriter parcelWriter, int i) {
        super.save(parcelWriter, i);
        if (isValidResult()) {
            parcelWriter.write(this.infos, i);
        }
        
    }
    
    
    /**
     * Checks the stations at route positions from and to instead of the first and last, so both
     * indexes must lie inside the route.
     */
    public boolean canShowOnMap(int from, int to) {
        return ((CrwsTrains$CrwsTrainRouteInfo) this.getInfo().getRoute().get(from)).getStation().getCoor().isValid() && ((CrwsTrains$CrwsTrainRouteInfo) this.getInfo().getRoute().get(to)).getStation().getCoor().isValid();
    }
    
    
    public CrwsConnections$CrwsGetConnectionTrainResult(CrwsConnections$CrwsGetConnectionTrainParam param, JSONObject json) throws JSONException {
        super(param, json);
        if (isValidResult()) {
            // Collects the train infos into a growing array, then wraps it as an immutable list
            r0.Checks.checkNonnegative(4, "initialCapacity");
            Object[] elements = new Object[4];
            JSONArray array = JsonHelper.getArray("data", json);
            int count = 0;
            for (int i = 0; i < array.length(); ++i) {
                // Each element of "data" becomes one CrwsConnectionTrainInfo, kept in reply order,
                // and true is passed as the second argument for every entry.
                CrwsConnections$CrwsConnectionTrainInfo info = new CrwsConnections$CrwsConnectionTrainInfo(array.getJSONObject(i), true);
                int newCount = count + 1;
                // The array is replaced by a copy only when the next info would not fit. Starting
                // from length 4, the fifth info is the first to trigger a copy, with the new
                // length computed from the old length and the needed count.
                if (elements.length < newCount) {
                    elements = Arrays.copyOf(elements, t5.b.c(elements.length, newCount));
                }
                elements[count] = info;
                count = newCount;
            }
            
            infos = t5.i_2.h(count, elements);
        } else {
            this.infos = null;
        }
        
    }
    
    
    public CrwsConnections$CrwsGetConnectionTrainResult(ParcelReader reader) {
        super(reader);
        if (isValidResult()) {
            infos = reader.readImmutableList(CrwsConnections$CrwsConnectionTrainInfo.CREATOR);
        } else {
            this.infos = null;
        }
        
    }
}
