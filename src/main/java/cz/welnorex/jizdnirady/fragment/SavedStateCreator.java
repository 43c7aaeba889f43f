/*
 * Rebuilds the journey form's SavedState from a ParcelReader and makes typed arrays of it, the two
 * hooks ParcelCreator needs.
 */
package cz.welnorex.jizdnirady.fragment;

import parcel.ParcelCreator;
import parcel.ParcelReader;

/**
 * CREATOR of FjParamFragment.SavedState.
 */
public class SavedStateCreator extends ParcelCreator<FjParamFragment.SavedState> {

    @Override
    public FjParamFragment.SavedState readFrom(ParcelReader reader) {
        // SavedState's own constructor reads its fields from the reader.
        return new FjParamFragment.SavedState(reader);
    }

    @Override
    public FjParamFragment.SavedState[] newArray(int size) {
        return new FjParamFragment.SavedState[size];
    }
}
