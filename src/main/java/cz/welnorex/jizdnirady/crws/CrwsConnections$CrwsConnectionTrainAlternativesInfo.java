/*
 * Mutable holder for one train of a connection together with its earlier and later alternatives,
 * plus an index choosing which of them is current. The JSON constructor fills only the alternative
 * lists from the response's "data" object and leaves thisTrain null, so setThisTrain has to be
 * called before getCurrentTrain can return a train at index 0. The setters let a caller swap lists
 * or the selection after construction. The parcel constructor reads in the order save writes.
 */
package cz.welnorex.jizdnirady.crws;

import com.google.common.collect.ImmutableList;

import cz.welnorex.jizdnirady.cpp.ParcelableCreator;
import cz.welnorex.jizdnirady.lib.base.ApiBase$ApiParcelable;

import json.JsonHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import parcel.ApiCreator;
import parcel.ParcelReader;
import parcel.ParcelWriter;

public class CrwsConnections$CrwsConnectionTrainAlternativesInfo extends ApiBase$ApiParcelable {

    private CrwsConnections$CrwsConnectionTrainInfo thisTrain = null;
    private ImmutableList<CrwsConnections$CrwsConnectionTrainInfo> nextTrains = null;
    private ImmutableList<CrwsConnections$CrwsConnectionTrainInfo> prevTrains = null;
    /**
     * Signed selection: 0 picks thisTrain, a positive k picks nextTrains entry k-1 and a negative
     * -k picks prevTrains entry k-1, so -2 selects prevTrains.get(1).
     */
    private int selectedTrainIndex = 0;

    /**
     * The selection starts at 0, so the current train is thisTrain until setSelectedTrainIndex is
     * called.
     */
    public CrwsConnections$CrwsConnectionTrainAlternativesInfo(CrwsConnections$CrwsConnectionTrainInfo thisTrain, ImmutableList<CrwsConnections$CrwsConnectionTrainInfo> nextTrains, ImmutableList<CrwsConnections$CrwsConnectionTrainInfo> prevTrains) {
        this.thisTrain = thisTrain;
        this.nextTrains = nextTrains;
        this.prevTrains = prevTrains;
    }

    public CrwsConnections$CrwsConnectionTrainInfo getCurrentTrain() {
        // No range check is made: an index beyond either list, such as 3 with two next trains,
        // throws from ImmutableList.get.
        if (selectedTrainIndex < 0) {
            return prevTrains.get(Math.abs(selectedTrainIndex) - 1);
        } else if (selectedTrainIndex > 0) {
            return nextTrains.get(selectedTrainIndex - 1);
        } else {
            return thisTrain;
        }
    }

    public ImmutableList<CrwsConnections$CrwsConnectionTrainInfo> getNextTrains() {
        return nextTrains;
    }

    public ImmutableList<CrwsConnections$CrwsConnectionTrainInfo> getPrevTrains() {
        return prevTrains;
    }

    public int getSelectedTrainIndex() {
        return selectedTrainIndex;
    }

    public CrwsConnections$CrwsConnectionTrainInfo getThisTrain() {
        return thisTrain;
    }

    @Override
    public void save(ParcelWriter parcel, int flags) {
        parcel.write(thisTrain, flags);
        parcel.write(nextTrains, flags);
        parcel.write(prevTrains, flags);
        parcel.write(selectedTrainIndex);
    }

    public void setNextTrains(ImmutableList<CrwsConnections$CrwsConnectionTrainInfo> nextTrains) {
        this.nextTrains = nextTrains;
    }

    public void setPrevTrains(ImmutableList<CrwsConnections$CrwsConnectionTrainInfo> prevTrains) {
        this.prevTrains = prevTrains;
    }

    public void setSelectedTrainIndex(int selectedTrainIndex) {
        this.selectedTrainIndex = selectedTrainIndex;
    }

    public void setThisTrain(CrwsConnections$CrwsConnectionTrainInfo thisTrain) {
        this.thisTrain = thisTrain;
    }

    public CrwsConnections$CrwsConnectionTrainAlternativesInfo(JSONObject json) throws JSONException {
        // The "next" and "prev" arrays are read from the nested "data" object, not from the top
        // level of the response.
        JSONObject dataJO = JsonHelper.getJSONObject("data",json);
        // The selection also stays at 0 here, so getCurrentTrain returns null until a train is set
        // or another index chosen.
        this.thisTrain = null;
        ImmutableList.Builder<CrwsConnections$CrwsConnectionTrainInfo> trainsBuilder = ImmutableList.builder();
        JSONArray legendJsonArrayBuilderman = JsonHelper.getJSONArray("next", dataJO);
        for (int a=0; a<legendJsonArrayBuilderman.length(); a++) {
            trainsBuilder.add(new CrwsConnections$CrwsConnectionTrainInfo(legendJsonArrayBuilderman.getJSONObject(a),true));
        }
        nextTrains = trainsBuilder.build();

        trainsBuilder = ImmutableList.builder();
        legendJsonArrayBuilderman = JsonHelper.getJSONArray("prev", dataJO);
        for (int a=0; a<legendJsonArrayBuilderman.length(); a++) {
            trainsBuilder.add(new CrwsConnections$CrwsConnectionTrainInfo(legendJsonArrayBuilderman.getJSONObject(a),true));
        }
        prevTrains = trainsBuilder.build();
    }

    public static final ApiCreator CREATOR = new ParcelableCreator( 23);

    public CrwsConnections$CrwsConnectionTrainAlternativesInfo(ParcelReader parcel) {
        // Single train read with readObject and both lists with readImmutableList, in the same
        // order save writes them, with the selection last.
        thisTrain = parcel.readObject(CrwsConnections$CrwsConnectionTrainInfo.CREATOR);
        nextTrains = parcel.readImmutableList(CrwsConnections$CrwsConnectionTrainInfo.CREATOR);
        prevTrains = parcel.readImmutableList(CrwsConnections$CrwsConnectionTrainInfo.CREATOR);
        selectedTrainIndex = parcel.readInt();
    }
}
