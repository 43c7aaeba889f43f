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

/**
 * Delay figures for a train with per-day history. createJSON writes every field, including zeros
 * and an empty history array.
 */
public class CrwsConnections$CrwsDelayHistoryInfo extends ApiBase$ApiParcelable {

    private final int delay;
    private final ImmutableList<CrwsConnections$CrwsDayDelayHistoryInfo> dayDelaysHistory;
    private final int predictionDelay;
    private final boolean isAggregated;

    /**
     * A missing delay, predictionDelay or isAggregated reads as 0, 0 and false.
     */
    public CrwsConnections$CrwsDelayHistoryInfo(JSONObject json) throws JSONException {
        delay = json.optInt("delay");

        ImmutableList.Builder<CrwsConnections$CrwsDayDelayHistoryInfo> dayDelaysHistoryBulder = ImmutableList.builder();
        JSONArray dayDelaysHistoryJsonArray = JsonHelper.getJSONArray("delayHistory", json);
        for (int a = 0; a < dayDelaysHistoryJsonArray.length(); a++) {
            dayDelaysHistoryBulder.add(new CrwsConnections$CrwsDayDelayHistoryInfo(dayDelaysHistoryJsonArray.getJSONObject(a)));
        }
        dayDelaysHistory = dayDelaysHistoryBulder.build();

        predictionDelay = json.optInt("predictionDelay");
        isAggregated = json.optBoolean("isAggregated", false);
    }

    public JSONObject createJSON() throws JSONException {
        JSONObject jo = new JSONObject();
        JSONArray jaDelayHistory = new JSONArray();
        jo.put("delay", delay);
        for (CrwsConnections$CrwsDayDelayHistoryInfo dayInfo : dayDelaysHistory) {
            jaDelayHistory.put(dayInfo.createJSON());
        }
        jo.put("delayHistory", jaDelayHistory);
        jo.put("predictionDelay", predictionDelay);
        jo.put("isAggregated", isAggregated);
        return jo;
    }

    public ImmutableList<CrwsConnections$CrwsDayDelayHistoryInfo> getDayDelaysHistory() {
        return dayDelaysHistory;
    }

    public int getDelay() {
        return delay;
    }

    public int getPredictionDelay() {
        return predictionDelay;
    }

    public boolean isAggregated() {
        return isAggregated;
    }

    public static final ApiCreator CREATOR = new ParcelableCreator(26);

    /**
     * Parcels at this class version or older carry no isAggregated flag.
     */
    public static final int LEGACY_VERSION_1 = 1;

    @Override
    public void save(ParcelWriter parcel, int flags) {
        parcel.write(delay);
        parcel.write(dayDelaysHistory, flags);
        parcel.write(predictionDelay);
        parcel.write(isAggregated);
    }

    public CrwsConnections$CrwsDelayHistoryInfo(ParcelReader parcel) {
        delay = parcel.readInt();
        dayDelaysHistory = parcel.readImmutableList(CrwsConnections$CrwsDayDelayHistoryInfo.CREATOR);
        predictionDelay = parcel.readInt();
        // Older parcels end after predictionDelay, so the flag defaults to false rather than being
        // read.
        if (parcel.getClassVersion(CrwsConnections$CrwsDelayHistoryInfo.class.getName()) <= LEGACY_VERSION_1) {
            isAggregated = false;
        } else {
            isAggregated = parcel.readBoolean();
        }
    }
}
