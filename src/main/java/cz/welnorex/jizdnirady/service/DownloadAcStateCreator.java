/*
 * Rebuilds UpdateService.DownloadAcState objects by passing the ParcelReader to its reader
 * constructor, and makes typed arrays of the asked size.
 */
package cz.welnorex.jizdnirady.service;

import parcel.ParcelCreator;
import parcel.ParcelReader;

/**
 * CREATOR of UpdateService.DownloadAcState.
 */
public class DownloadAcStateCreator extends ParcelCreator<UpdateService.DownloadAcState> {

    @Override
    public UpdateService.DownloadAcState readFrom(ParcelReader reader) {
        return new UpdateService.DownloadAcState(reader);
    }

    @Override
    public UpdateService.DownloadAcState[] newArray(int size) {
        return new UpdateService.DownloadAcState[size];
    }
}
