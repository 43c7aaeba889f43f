/*
 * Rebuilds PlacesActivity.PlacesActivityParam from a parcel by passing the reader to its reading
 * constructor, and sizes arrays of it for the parcel framework.
 */
package cz.welnorex.jizdnirady.activity;

import parcel.ParcelCreator;
import parcel.ParcelReader;

/**
 * CREATOR of PlacesActivity.PlacesActivityParam.
 */
public class PlacesActivityParamCreator extends ParcelCreator<PlacesActivity.PlacesActivityParam> {

    @Override
    public PlacesActivity.PlacesActivityParam readFrom(ParcelReader reader) {
        return new PlacesActivity.PlacesActivityParam(reader);
    }

    @Override
    public PlacesActivity.PlacesActivityParam[] newArray(int size) {
        return new PlacesActivity.PlacesActivityParam[size];
    }
}
