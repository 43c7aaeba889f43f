/*
 * Holds one timetable entry from a data file in immutable fields and lets it travel through
 * parcels. The data file reader fills it through the first constructor. The parcel constructor
 * rebuilds it from what save wrote, field by field in the same order. getLocalizedName maps known
 * type codes to localized names and otherwise uses the stored name.
 */
package cz.welnorex.jizdnirady.cpp;

import android.content.Context;

import api.ParcelCreator;
import api.ParcelReader;
import api.ParcelWriter;

import cz.welnorex.jizdnirady.lib.base.ApiBase$ApiParcelable;
import cz.welnorex.jizdnirady.lib.location.LocBounds;

public class CppDataFileClasses$CppTtInfo extends ApiBase$ApiParcelable {

    /**
     * ttInd is the entry's position in the native file; ttContainsLocPoint passes it back to
     * native code together with the file pointer.
     */
    public CppDataFileClasses$CppTtInfo(String id, String name, LocBounds locBound, int type, int flags,
        int ttInd, boolean canDisableVehicles, boolean canDisableAgencies,
                     String transferFromId, String URLName, boolean hasPolygon) {
        this.id = id;
        this.name = name;
        this.locBound = locBound;
        this.type = type;
        this.flags = flags;
        this.ttInd = ttInd;

        this.canDisableVehicles = canDisableVehicles;
        this.canDisableAgencies = canDisableAgencies;

        this.transferFromId = transferFromId;
        this.URLName = URLName;
        this.hasPolygon = hasPolygon;
    }

    /**
     * TRAIN, BUS, TRAIN_AND_BUS and TRAIN_AND_BUS_AND_MHD get a localized string resource; CITY
     * and any other code fall back to the name read from the file.
     */
    public String getLocalizedName(Context context) {
        switch (getType()) {
            case CppDataFileClasses$CppTtType.TRAIN:
                return context.getString(ErrorResIds.tt_name_trains);
            case CppDataFileClasses$CppTtType.BUS:
                return context.getString(ErrorResIds.tt_name_buses);
            case CppDataFileClasses$CppTtType.TRAIN_AND_BUS:
                return context.getString(ErrorResIds.tt_name_trains_buses);
            case CppDataFileClasses$CppTtType.TRAIN_AND_BUS_AND_MHD:
                return context.getString(ErrorResIds.tt_name_trains_buses_mhd);
            default:
                return getName();
        }
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public LocBounds getLocBound() {
        return locBound;
    }

    public int getType() {
        return type;
    }

    public int getFlags() {
        return flags;
    }

    public int getTtInd() {
        return ttInd;
    }

    public boolean getHasPolygon() {
        return hasPolygon;
    }

    public boolean getCanDisableVehicles() {
        return canDisableVehicles;
    }

    public boolean getCanDisableAgencies() {
        return canDisableAgencies;
    }

    public String getTransferFromId() {
        return transferFromId;
    }

    public String getURLName() {
        return URLName;
    }

    private final String id;
    private final String name;
    private final LocBounds locBound;
    private final int type;
    private final int flags;
    private final int ttInd;

    private final boolean canDisableVehicles;
    private final boolean canDisableAgencies;

    private final String transferFromId;
    private final String URLName;

    private final boolean hasPolygon;


    /**
     * Reads in exactly the order save writes, so changing either side alone shifts every later
     * field. transferFromId and URLName use the optional form and may be null.
     */
    public CppDataFileClasses$CppTtInfo(ParcelReader parcel) {
        this.id = parcel.readString();
        this.name = parcel.readString();
        this.locBound = (LocBounds) parcel.readObject(LocBounds.CREATOR);
        this.type = parcel.readInt();
        this.flags = parcel.readInt();
        this.ttInd = parcel.readInt();

        this.canDisableVehicles = parcel.readBoolean();
        this.canDisableAgencies = parcel.readBoolean();

        this.transferFromId = parcel.readOptString();
        this.URLName = parcel.readOptString();

        this.hasPolygon = parcel.readBoolean();
    }

    /**
     * Each write here must stay aligned with a read in the parcel constructor above.
     */
    @Override
    public void save(ParcelWriter parcel, int flag) {
        parcel.write(id);
        parcel.write(name);
        parcel.write(locBound, flag);
        parcel.write(type);
        parcel.write(flags);
        parcel.write(ttInd);

        parcel.write(canDisableVehicles);
        parcel.write(canDisableAgencies);

        parcel.writeOpt(transferFromId);
        parcel.writeOpt(URLName);

        parcel.write(hasPolygon);
    }

    public static final ParcelCreator CREATOR = new ParcelableCreator(3);
}
