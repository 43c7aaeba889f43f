/*
 * Turns a parcel into one of three CrwsDepartures types, picked by the id given when the creator
 * is built: 0 the map train data by auxDesc result, 1 the departure table search parameter, 2 its
 * result.
 */
package cz.welnorex.jizdnirady.crws;

import parcel.ParcelCreator;
import parcel.ParcelReader;

/**
 * Creator shared by several classes; the number a CREATOR passes picks the class to read.
 */
public class DeparturesCreators extends ParcelCreator<Object> {
    private final int id;

    public DeparturesCreators(int id) {
        this.id = id;
    }

    @Override
    public Object readFrom(ParcelReader reader) {
        switch (id) {
            case 0:
                return new CrwsDepartures.CrwsMapTrainDataAuxDescResult(reader);
            case 1:
                return new CrwsDepartures.CrwsSearchDepartureTableParam(reader);
            case 2:
                return new CrwsDepartures.CrwsSearchDepartureTableResult(reader);
            // Other ids throw on the first read, not when the creator is constructed.
            default:
                throw new IllegalArgumentException("No class for creator id " + id);
        }
    }

    @Override
    public Object[] newArray(int size) {
        return new Object[size];
    }
}
