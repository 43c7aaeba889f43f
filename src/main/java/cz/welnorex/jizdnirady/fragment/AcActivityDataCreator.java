/*
 * Rebuilds FjParamFragment.AcActivityData from a parcel by passing the reader to the class's
 * reader constructor, and makes arrays typed to that class.
 */
package cz.welnorex.jizdnirady.fragment;

import parcel.ParcelCreator;
import parcel.ParcelReader;

/**
 * CREATOR of FjParamFragment.AcActivityData.
 */
public class AcActivityDataCreator extends ParcelCreator<FjParamFragment.AcActivityData> {

    @Override
    public FjParamFragment.AcActivityData readFrom(ParcelReader reader) {
        // All field reading happens in AcActivityData's own constructor, which has to read fields
        // in the order the object writes them.
        return new FjParamFragment.AcActivityData(reader);
    }

    @Override
    public FjParamFragment.AcActivityData[] newArray(int size) {
        return new FjParamFragment.AcActivityData[size];
    }
}
