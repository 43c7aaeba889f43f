/*
 * Turns a parcel into one of four CrwsDelay types, chosen by the id set at construction: 21 the
 * delay query parameter, 22 the delay query result, 23 the train position core, 24 the train
 * position info.
 */
package cz.welnorex.jizdnirady.crws;

import parcel.ParcelCreator;
import parcel.ParcelReader;

/**
 * Creator shared by several classes; the number a CREATOR passes picks the class to read.
 */
public class ParcelCreatorImpl extends ParcelCreator<Object> {
    private final int id;

    public ParcelCreatorImpl(int id) {
        this.id = id;
    }

    @Override
    public Object readFrom(ParcelReader reader) {
        switch (id) {
            case 21:
                return new CrwsDelay.CrwsDelayQueryParam(reader);
            case 22:
                return new CrwsDelay.CrwsDelayQueryResult(reader);
            case 23:
                return new CrwsDelay.CrwsTrainPositionCore(reader);
            case 24:
                return new CrwsDelay.CrwsTrainPositionInfo(reader);
            // An unknown id is caught only here, when reading, so the creator can be built with
            // any id.
            default:
                throw new IllegalArgumentException("No class for creator id " + id);
        }
    }

    @Override
    public Object[] newArray(int size) {
        return new Object[size];
    }
}
