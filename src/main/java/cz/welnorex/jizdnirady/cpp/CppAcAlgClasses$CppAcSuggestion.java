package cz.welnorex.jizdnirady.cpp;

import creator.IndexedParcelCreator;
import cz.welnorex.jizdnirady.lib.base.ApiBase$ApiParcelable;
import cz.welnorex.jizdnirady.lib.location.LocBounds;
import cz.welnorex.jizdnirady.lib.location.LocPoint;
import parcel.ParcelCreator;
import parcel.ParcelReader;
import parcel.ParcelWriter;

/**
 * One autocomplete entry, holding a display name, position, bounds, two flag sets, a type, a list
 * id and location texts. It is immutable and parcelable.
 */
public class CppAcAlgClasses$CppAcSuggestion extends ApiBase$ApiParcelable {
    public static final ParcelCreator CREATOR = new IndexedParcelCreator(28);
    private final String city;
    private final String country;
    private final String district;
    private final int flags;
    private final int listId;
    private final LocBounds locBounds;
    private final LocPoint locPoint;
    private final String name;
    private final int trTypeIdFlags;
    private final int type;

    public String getName() {
        return this.name;
    }

    public LocPoint getLocPoint() {
        return this.locPoint;
    }

    public LocBounds getLocBounds() {
        return this.locBounds;
    }

    public int getFlags() {
        return this.flags;
    }

    public int getTrTypeIdFlags() {
        return this.trTypeIdFlags;
    }

    public int getType() {
        return this.type;
    }

    public int getListId() {
        return this.listId;
    }

    public String getCity() {
        return this.city;
    }

    public String getDistrict() {
        return this.district;
    }

    public String getCountry() {
        return this.country;
    }

    public boolean isFromCity() {
        // city must not be null, or this call throws. An empty city means the entry is not from a
        // city.
        return !this.city.isEmpty();
    }

    /**
     * This field order is the parcel format, and the reader constructor reads in the same order.
     * CppAcMapObject inherits both the format and the reader.
     */
    public void save(ParcelWriter dest, int flags) {
        dest.write(this.name);
        dest.write(this.locPoint, flags);
        dest.write(this.locBounds, flags);
        dest.write(this.flags);
        dest.write(this.trTypeIdFlags);
        dest.write(this.type);
        dest.write(this.listId);
        dest.write(this.city);
        dest.write(this.district);
        dest.write(this.country);
    }

    public CppAcAlgClasses$CppAcSuggestion(String name, LocPoint locPoint, LocBounds locBounds, int flags, int trTypeIdFlags, int type, int listId, String city, String district, String country) {
        this.name = name;
        this.locPoint = locPoint;
        this.locBounds = locBounds;
        this.flags = flags;
        this.trTypeIdFlags = trTypeIdFlags;
        this.type = type;
        this.listId = listId;
        this.city = city;
        this.district = district;
        this.country = country;
    }

    public CppAcAlgClasses$CppAcSuggestion(ParcelReader in) {
        this.name = in.readString();
        this.locPoint = (LocPoint) in.readObject(LocPoint.CREATOR);
        this.locBounds = (LocBounds) in.readObject(LocBounds.CREATOR);
        this.flags = in.readInt();
        this.trTypeIdFlags = in.readInt();
        this.type = in.readInt();
        this.listId = in.readInt();
        this.city = in.readString();
        this.district = in.readString();
        this.country = in.readString();
    }
}
