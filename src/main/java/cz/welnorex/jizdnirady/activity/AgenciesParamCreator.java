/*
 * Recreates AgenciesActivity.AgenciesActivityParam from a ParcelReader by handing the reader to
 * that class's own constructor, which reads the fields; newArray returns a typed array of the
 * requested size.
 */
package cz.welnorex.jizdnirady.activity;

import parcel.ParcelCreator;
import parcel.ParcelReader;

/**
 * CREATOR of AgenciesActivity.AgenciesActivityParam.
 */
public class AgenciesParamCreator extends ParcelCreator<AgenciesActivity.AgenciesActivityParam> {

    @Override
    public AgenciesActivity.AgenciesActivityParam readFrom(ParcelReader reader) {
        return new AgenciesActivity.AgenciesActivityParam(reader);
    }

    @Override
    public AgenciesActivity.AgenciesActivityParam[] newArray(int size) {
        return new AgenciesActivity.AgenciesActivityParam[size];
    }
}
