/*
 * Holds the extended options of a journey search that sit beside origin and destination: an
 * optional via stop, a direct-only flag, maximum changes, a bit set of flags, minimum interchange
 * time, vehicle types, the agency filter and its string form, and whether walking at the start and
 * end is allowed. Instances come from createDefault, from FjParamsDb$FjParam when converting
 * stored search preferences, from JSON written by FjParamsDb$FjParam.createJSON, or from a parcel
 * whose layout depends on the stored class version. Every constructor sets extFormatVersion to the
 * same constant, which takes part in equals and hashCode but is not written by save.
 */
package cz.welnorex.jizdnirady.db;

import creators.ParcelableCreator;

import cz.welnorex.jizdnirady.common.AppState;
import cz.welnorex.jizdnirady.crws.CrwsPlaces$CrwsTimetableObjectInfo;
import cz.welnorex.jizdnirady.lib.base.ApiBase$ApiParcelable;

import java.util.Arrays;

import json.JsonHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import parcel.AppHolder;
import parcel.ParcelCreator;
import parcel.ParcelReader;
import parcel.ParcelWriter;

import t5.b;
import t5.h1_2;
import t5.i_2;

public class FjParamsDb$FjExtParam extends ApiBase$ApiParcelable {
    public static final ParcelCreator CREATOR = new ParcelableCreator(12);
    private static final int EXT_FORMAT_VERSION = 654123456;

    public final int extFormatVersion;
    public final CrwsPlaces$CrwsTimetableObjectInfo via;
    public final boolean directJourneysOnly;
    public final int maxChanges;
    public final int flags;
    public final int minInterchangeTime;
    public final i_2 vehicles;
    public final FjParamsDb$Agencies agencies;
    public final String agenciesString;
    /**
     * The only non-final field; it still takes part in equals and hashCode.
     */
    public boolean walkingBeginningEnd;

    public FjParamsDb$FjExtParam(CrwsPlaces$CrwsTimetableObjectInfo via, boolean directJourneysOnly, int maxChanges,
            int flags, int minInterchangeTime, i_2 vehicles, FjParamsDb$Agencies agencies, String agenciesString,
            boolean walkingBeginningEnd) {
        this.extFormatVersion = EXT_FORMAT_VERSION;
        this.via = via;
        this.directJourneysOnly = directJourneysOnly;
        this.maxChanges = maxChanges;
        this.flags = flags;
        this.minInterchangeTime = minInterchangeTime;
        this.vehicles = vehicles;
        this.agencies = agencies;
        this.agenciesString = agenciesString;
        this.walkingBeginningEnd = walkingBeginningEnd;
    }

    /**
     * Default options: a via with an empty name, not direct-only, at most 4 changes, no flags,
     * minimum interchange time -1, h1_2.e as both the vehicle list and the agency names with an
     * unchecked agency filter, an empty agencies string, and the walking flag taken from the app
     * settings through AppHolder.
     */
    public static FjParamsDb$FjExtParam createDefault() {
        CrwsPlaces$CrwsTimetableObjectInfo via = new CrwsPlaces$CrwsTimetableObjectInfo("");
        t5.e emptyIterator = i_2.b;
        h1_2 emptyList = h1_2.e;
        FjParamsDb$Agencies agencies = new FjParamsDb$Agencies(emptyList, false);
        int initState = AppState.initState;
        return new FjParamsDb$FjExtParam(via, false, 4, 0, -1, emptyList, agencies, "",
                AppHolder.instance.getSettings().isWalkingBeginningEnd());
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        FjParamsDb$FjExtParam other = (FjParamsDb$FjExtParam) obj;
        String otherAgenciesString = other.agenciesString;
        FjParamsDb$Agencies otherAgencies = other.agencies;
        i_2 otherVehicles = other.vehicles;
        CrwsPlaces$CrwsTimetableObjectInfo otherVia = other.via;
        // Primitive fields are compared first, so differing numbers or flags reject before any
        // nested equals runs.
        if (this.directJourneysOnly != other.directJourneysOnly || this.maxChanges != other.maxChanges
                || this.flags != other.flags || this.minInterchangeTime != other.minInterchangeTime
                || this.extFormatVersion != other.extFormatVersion) {
            return false;
        }
        CrwsPlaces$CrwsTimetableObjectInfo ownVia = this.via;
        if (ownVia != null ? !ownVia.equals(otherVia) : otherVia != null) {
            return false;
        }
        i_2 ownVehicles = this.vehicles;
        if (ownVehicles != null ? !ownVehicles.equals(otherVehicles) : otherVehicles != null) {
            return false;
        }
        FjParamsDb$Agencies ownAgencies = this.agencies;
        if (ownAgencies != null ? !ownAgencies.equals(otherAgencies) : otherAgencies != null) {
            return false;
        }
        String ownAgenciesString = this.agenciesString;
        if ((ownAgenciesString != null ? !ownAgenciesString.equals(otherAgenciesString) : otherAgenciesString != null)
                || this.walkingBeginningEnd != other.walkingBeginningEnd) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        CrwsPlaces$CrwsTimetableObjectInfo ownVia = this.via;
        // A 31-multiplier fold over the same fields equals compares; a null reference contributes
        // 0.
        int result = (((((ownVia != null ? ownVia.hashCode() : 0) * 31 + (this.directJourneysOnly ? 1 : 0)) * 31
                + this.maxChanges) * 31 + this.flags) * 31 + this.minInterchangeTime) * 31;
        i_2 ownVehicles = this.vehicles;
        int result2 = (result + (ownVehicles != null ? ownVehicles.hashCode() : 0)) * 31;
        FjParamsDb$Agencies ownAgencies = this.agencies;
        int result3 = (result2 + (ownAgencies != null ? ownAgencies.hashCode() : 0)) * 31;
        String ownAgenciesString = this.agenciesString;
        return ((result3 + (ownAgenciesString != null ? ownAgenciesString.hashCode() : 0)) * 31
                + (this.walkingBeginningEnd ? 1 : 0)) * 31 + this.extFormatVersion;
    }

    @Override
    public final void save(ParcelWriter parcelWriter, int flags) {
        // This is the newest parcel layout and must stay in step with the non-legacy branches of
        // the parcel constructor; extFormatVersion is not written.
        parcelWriter.write(this.via, flags);
        parcelWriter.write(this.directJourneysOnly);
        parcelWriter.write(this.maxChanges);
        parcelWriter.write(this.flags);
        parcelWriter.write(this.minInterchangeTime);
        parcelWriter.write(this.vehicles, flags);
        parcelWriter.write(this.agencies, flags);
        parcelWriter.writeOpt(this.agenciesString);
        parcelWriter.write(this.walkingBeginningEnd);
    }

    public FjParamsDb$FjExtParam(ParcelReader parcelReader) {
        this.extFormatVersion = EXT_FORMAT_VERSION;
        // Class version 1 or lower stored the via stop only as a name string, so a place object is
        // rebuilt from that name.
        if (parcelReader.getClassVersion(FjParamsDb$FjExtParam.class.getName()) <= 1) {
            String viaName = parcelReader.readString();
            this.via = new CrwsPlaces$CrwsTimetableObjectInfo(viaName);
        } else {
            this.via = (CrwsPlaces$CrwsTimetableObjectInfo) parcelReader.readObject(
                    CrwsPlaces$CrwsTimetableObjectInfo.CREATOR);
        }
        this.directJourneysOnly = parcelReader.readBoolean();
        this.maxChanges = parcelReader.readInt();
        this.flags = parcelReader.readInt();
        this.minInterchangeTime = parcelReader.readInt();
        this.vehicles = parcelReader.readImmutableList(FjParamsDb$Vehicle.CREATOR);
        // Layouts up to version 1 carry no agency data, so the fields are filled with an unchecked
        // filter over h1_2.e and an empty agencies string.
        if (parcelReader.getClassVersion(FjParamsDb$FjExtParam.class.getName()) <= 1) {
            t5.e emptyIterator = i_2.b;
            h1_2 emptyList = h1_2.e;
            this.agencies = new FjParamsDb$Agencies(emptyList, false);
            this.agenciesString = "";
        } else {
            this.agencies = (FjParamsDb$Agencies) parcelReader.readObject(FjParamsDb$Agencies.CREATOR);
            this.agenciesString = parcelReader.readOptString();
        }
        // Layouts up to version 2 lack the walking flag, which then reads as true, the same
        // default the JSON constructor uses.
        if (parcelReader.getClassVersion(FjParamsDb$FjExtParam.class.getName()) <= 2) {
            this.walkingBeginningEnd = true;
        } else {
            this.walkingBeginningEnd = parcelReader.readBoolean();
        }
    }

    public FjParamsDb$FjExtParam(JSONObject obj) throws JSONException {
        this.extFormatVersion = EXT_FORMAT_VERSION;
        this.via = new CrwsPlaces$CrwsTimetableObjectInfo(JsonHelper.optJSONObject("via", obj));
        this.directJourneysOnly = obj.optBoolean("directJourneysOnly");
        // Absent numeric keys give 0 here, unlike createDefault, which uses 4 changes and -1 for
        // the interchange time.
        this.maxChanges = obj.optInt("maxChanges");
        this.flags = obj.optInt("flags");
        this.minInterchangeTime = obj.optInt("minInterchangeTime");
        r0.Checks.checkNonnegative(4, "initialCapacity");
        // Vehicles are collected the same way as agency names in FjParamsDb$Agencies: a capacity-4
        // array grown through b.c, then i_2.h with the filled count.
        Object[] items = new Object[4];
        JSONArray vehiclesJson = JsonHelper.optJSONArray("vehicles", obj);
        int size = 0;
        for (int i = 0; i < vehiclesJson.length(); i++) {
            FjParamsDb$Vehicle vehicle = new FjParamsDb$Vehicle(vehiclesJson.getJSONObject(i));
            int count = size + 1;
            if (items.length < count) {
                items = Arrays.copyOf(items, b.c(items.length, count));
            }
            items[size] = vehicle;
            size = count;
        }
        this.vehicles = i_2.h(size, items);
        this.agencies = new FjParamsDb$Agencies(JsonHelper.optJSONObject("agencies", obj));
        this.agenciesString = JsonHelper.optString("agenciesString", obj);
        // A missing key means walking is allowed.
        this.walkingBeginningEnd = obj.optBoolean("walkingBeginningEnd", true);
    }
}
