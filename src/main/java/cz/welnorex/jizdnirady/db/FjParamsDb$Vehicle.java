/*
 * A transport-type entry with id, name, type code and enabled state, kept in the vehicle list of
 * FjParamsDb$FjExtParam and used to carry the transport-type selection to and from search
 * preferences. It is built from values, JSON or a parcel and compares by value over all four
 * fields. Helpers localize the fixed Czech vehicle names and test the type code.
 */
package cz.welnorex.jizdnirady.db;

import android.content.Context;

import creators.ParcelableCreator;

import com.albedor.threeds.sdk.infrastructure.DataHelpers;

import compare.JourneyComparator;

import cz.welnorex.jizdnirady.R;
import cz.welnorex.jizdnirady.lib.base.ApiBase$ApiParcelable;

import json.JsonHelper;

import org.json.JSONObject;

import parcel.ParcelCreator;
import parcel.ParcelReader;
import parcel.ParcelWriter;

public class FjParamsDb$Vehicle extends ApiBase$ApiParcelable {
    public static final ParcelCreator CREATOR = new ParcelableCreator(14);

    public final int id;

    public final String name;

    public final boolean enabled;

    public final int type;

    public FjParamsDb$Vehicle(String name, int id, int type, boolean enabled) {
        this.id = id;
        this.name = name;
        this.enabled = enabled;
        this.type = type;
    }

    /**
     * Maps the fixed Czech vehicle names to localized string resources; any other name comes back
     * unchanged, and a null name throws NullPointerException because a switch on a String
     * dereferences it.
     */
    public static String localizeVehicleName(Context ctx, String vehicleName) {
        switch (vehicleName) {
            case "lanová dráha":
                return ctx.getString(R.string.vehicle_name_cableway);
            case "tramvaj":
                return ctx.getString(R.string.vehicle_name_tram);
            case "trolejbus":
                return ctx.getString(R.string.vehicle_name_trolleybus);
            case "vlak":
                return ctx.getString(R.string.vehicle_name_train);
            case "metro":
                return ctx.getString(R.string.vehicle_name_metro);
            case "loď":
                return ctx.getString(R.string.vehicle_name_ship);
            case "autobus":
                return ctx.getString(R.string.vehicle_name_bus);
            case "ostatní":
                return ctx.getString(R.string.vehicle_name_other);
        }
        return vehicleName;
    }

    /**
     * True only for type codes 1 and 2.
     */
    public final boolean isRailOrMetro() {
        if (this.type != 2 && this.type != 1) {
            return false;
        }
        return true;
    }

    @Override
    public final boolean equals(Object vehicleObj) {
        if (this == vehicleObj) {
            return true;
        }
        // Uses instanceof rather than the exact class check the other classes here use.
        if (!(vehicleObj instanceof FjParamsDb$Vehicle)) {
            return false;
        }
        if (this.id != ((FjParamsDb$Vehicle) vehicleObj).id
                || !JourneyComparator.areEqual(this.name, ((FjParamsDb$Vehicle) vehicleObj).name)
                || this.enabled != ((FjParamsDb$Vehicle) vehicleObj).enabled
                || this.type != ((FjParamsDb$Vehicle) vehicleObj).type) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Folds id, name, enabled and type with multiplier 29, the same fields equals compares.
        return (DataHelpers.hashStep((493 + this.id) * 29, 29, this.name) + (this.enabled ? 1 : 0)) * 29 + this.type;
    }

    @Override
    public final void save(ParcelWriter parcelWriter, int flags) {
        // The order id, name, enabled, type must match the parcel constructor.
        parcelWriter.write(this.id);
        parcelWriter.write(this.name);
        parcelWriter.write(this.enabled);
        parcelWriter.write(this.type);
    }

    public FjParamsDb$Vehicle(JSONObject obj) {
        // Missing numeric and boolean keys give 0 and false.
        this.id = obj.optInt("id");
        this.name = JsonHelper.optString("name", obj);
        this.enabled = obj.optBoolean("enabled");
        this.type = obj.optInt("type");
    }

    public FjParamsDb$Vehicle(ParcelReader parcelReader) {
        this.id = parcelReader.readInt();
        this.name = parcelReader.readString();
        this.enabled = parcelReader.readBoolean();
        this.type = parcelReader.readInt();
    }
}
