/*
 * Holds the options for a connection search, turns them into a JSON request object and saves and
 * restores them through a parcel. createJSON leaves out each option that sits at its unset value
 * (empty owner mask, maxChange of -1, negative minimum times, empty transport type list) and turns
 * bits of connectionFlags into keys. The parcel constructor must read the fields in the order save
 * writes them. Parcels of class version 1 or lower carry no arc-length fields, so these get
 * defaults instead.
 */
package cz.welnorex.jizdnirady.crws;

import com.google.common.collect.ImmutableList;

import cz.welnorex.jizdnirady.cpp.ParcelableCreator;
import cz.welnorex.jizdnirady.lib.base.ApiBase$ApiParcelable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import parcel.ApiCreator;
import parcel.ParcelReader;
import parcel.ParcelWriter;

public class CrwsConnections$ConnectionParmsInfo extends ApiBase$ApiParcelable {

    public final ImmutableList<Integer> minTimes;
    public final ImmutableList<Integer> trTypeIds;
    public final int maxChange;
    public final String ownerMask;
    public final int connectionFlags;
    public final boolean limitArcLength;
    public final long maxArcLengthFrom;
    public final long maxArcLengthTo;


    public CrwsConnections$ConnectionParmsInfo(int maxChange, ImmutableList<Integer> minTimes, ImmutableList<Integer> trTypeIds, int connectionFlags, String ownerMask, boolean limitArcLength, long maxArcLengthFrom, long maxArcLengthTo) {
        this.maxChange = maxChange;
        this.minTimes = minTimes;
        this.trTypeIds = trTypeIds;
        this.connectionFlags = connectionFlags;
        this.ownerMask = ownerMask;
        this.limitArcLength = limitArcLength;
        this.maxArcLengthFrom = maxArcLengthFrom;
        this.maxArcLengthTo = maxArcLengthTo;
    }

    public final JSONObject createJSON() throws JSONException {
        JSONObject jo = new JSONObject();
        if (!ownerMask.isEmpty()) jo.put("ownerMask", ownerMask);
        // A maxChange of -1 leaves the key out of the request entirely.
        if (maxChange != -1) jo.put("maxChange", maxChange);
        if (limitArcLength){
            // Both bounds are sent as absolute values, so a stored -15 goes out as 15; nothing is
            // sent for either bound unless limitArcLength is set.
            jo.put("maxArcLengthFrom", Math.abs(maxArcLengthFrom));
            jo.put("maxArcLengthTo",Math.abs(maxArcLengthTo));
        }
        JSONArray ja = new JSONArray();
        // Negative entries are dropped one by one, so [5, -1, 3] becomes minTime [5, 3]; if every
        // entry is negative the key is omitted.
        for (int minTime : minTimes) {
            if (minTime >= 0) ja.put(minTime);
        }
        if (ja.length() > 0) jo.put("minTime", ja);
        ja = new JSONArray();
        if (trTypeIds.size() > 0) {
            for (int trTypeId: trTypeIds) {
                ja.put(trTypeId);
            }
            jo.put("trTypeId", ja);
        }
        // flag bits 1 and 2 request low-deck connections/transfers, bits 8, 4 and 0x20 map to search ids 2, 3 and 7
        if ((connectionFlags & 1) != 0) jo.put("lowDeckConn", 1);
        if ((connectionFlags & 2) != 0) jo.put("lowDeckConnTr", 1);
        ja = new JSONArray();
        // Ids are appended in the fixed order 2, 3, 7 whatever the bit order, so flags 0x2C yield
        // fcSearchId [2, 3, 7].
        if ((connectionFlags & 8) != 0)  ja.put(2);
        if ((connectionFlags & 4) != 0)  ja.put(3);
        if ((connectionFlags & 0x20) != 0)  ja.put(7);
        if (ja.length() > 0) jo.put("fcSearchId", ja);
        return jo;
    }

    public static final ApiCreator CREATOR = new ParcelableCreator(19);

    @Override
    public final void save(ParcelWriter parcel, int flags) {
        // The write order here must stay in step with the reads in the parcel constructor, or
        // every later field is read from the wrong bytes.
        parcel.write(maxChange);
        parcel.writeIntegers(minTimes);
        parcel.writeIntegers(trTypeIds);
        parcel.write(connectionFlags);
        parcel.write(ownerMask);
        parcel.write(limitArcLength);
        parcel.write(maxArcLengthFrom);
        parcel.write(maxArcLengthTo);
    }

    public CrwsConnections$ConnectionParmsInfo(ParcelReader parcel) {
        maxChange = parcel.readInt();
        minTimes = parcel.readIntegers();
        trTypeIds = parcel.readIntegers();
        connectionFlags = parcel.readInt();
        ownerMask = parcel.readString();

        // Version 1 or lower parcels end after ownerMask, so the arc limit is switched on with 20
        // for both bounds rather than reading past the written data.
        if (parcel.getClassVersion(CrwsConnections$ConnectionParmsInfo.class.getName()) <= 1){
            limitArcLength = true;
            maxArcLengthFrom = 20;
            maxArcLengthTo = 20;
        } else {
            limitArcLength = parcel.readBoolean();
            maxArcLengthFrom = parcel.readLong();
            maxArcLengthTo = parcel.readLong();
        }
    }
}
