package cz.welnorex.jizdnirady.cpp;

import creator.IndexedParcelCreator;
import cz.welnorex.jizdnirady.lib.location.LocBounds;
import cz.welnorex.jizdnirady.lib.location.LocPoint;
import parcel.ParcelCreator;
import parcel.ParcelReader;

/**
 * Suggestion placed on a map. When built through the field constructor, its type is always 0
 * (NONE).
 */
public class CppAcAlgClasses$CppAcMapObject extends CppAcAlgClasses$CppAcSuggestion {
    public static final ParcelCreator CREATOR = new IndexedParcelCreator(26);

    public CppAcAlgClasses$CppAcMapObject(String name, LocPoint locPoint, LocBounds locBounds, int flags, int trTypeIdFlags, int listId, String city, String district, String country) {
        // type is fixed to 0 here. A map object read from a parcel keeps whatever type was
        // written.
        super(name, locPoint, locBounds, flags, trTypeIdFlags, 0, listId, city, district, country);
    }

    public CppAcAlgClasses$CppAcMapObject(ParcelReader in) {
        super(in);
    }
}
