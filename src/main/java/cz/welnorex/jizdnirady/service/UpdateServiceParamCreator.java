/*
 * Rebuilds UpdateService.UpdateServiceParam objects by passing the ParcelReader to its reader
 * constructor, and makes typed arrays of the asked size for the parcel code.
 */
package cz.welnorex.jizdnirady.service;

import parcel.ParcelCreator;
import parcel.ParcelReader;

/**
 * CREATOR of UpdateService.UpdateServiceParam.
 */
public class UpdateServiceParamCreator extends ParcelCreator<UpdateService.UpdateServiceParam> {

    @Override
    public UpdateService.UpdateServiceParam readFrom(ParcelReader reader) {
        return new UpdateService.UpdateServiceParam(reader);
    }

    @Override
    public UpdateService.UpdateServiceParam[] newArray(int size) {
        return new UpdateService.UpdateServiceParam[size];
    }
}
