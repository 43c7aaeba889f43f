/*
 * Recreates AgenciesActivity.AgenciesActivityResult from a ParcelReader by handing the reader to
 * that class's own constructor, which reads the fields; newArray returns a typed array of the
 * requested size.
 */
package cz.welnorex.jizdnirady.activity;

import parcel.ParcelCreator;
import parcel.ParcelReader;

/**
 * CREATOR of AgenciesActivity.AgenciesActivityResult.
 */
public class AgenciesResultCreator extends ParcelCreator<AgenciesActivity.AgenciesActivityResult> {

    @Override
    public AgenciesActivity.AgenciesActivityResult readFrom(ParcelReader reader) {
        return new AgenciesActivity.AgenciesActivityResult(reader);
    }

    @Override
    public AgenciesActivity.AgenciesActivityResult[] newArray(int size) {
        return new AgenciesActivity.AgenciesActivityResult[size];
    }
}
