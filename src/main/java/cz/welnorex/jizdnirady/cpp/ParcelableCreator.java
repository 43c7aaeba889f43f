/*
 * Rebuilds CRWS request, result, error and delay-history objects from a parcel. A CREATOR holds
 * one instance with a fixed id, and readFrom hands the reader to the constructor that id selects,
 * which then reads that class's fields in its own order.
 */
package cz.welnorex.jizdnirady.cpp;

import cz.welnorex.jizdnirady.crws.CrwsAutocomplete;
import cz.welnorex.jizdnirady.crws.CrwsBase;
import cz.welnorex.jizdnirady.crws.CrwsConnections;
import cz.welnorex.jizdnirady.lib.base.ApiBase;
import parcel.ParcelReader;

/**
 * Creator shared by several classes; the number a CREATOR passes picks the class to read.
 */
public class ParcelableCreator extends ApiBase.ApiCreator<Object> {
    private final int id;

    /**
     * Any int is accepted here, so an id with no case only fails later, when readFrom runs.
     */
    public ParcelableCreator(int id) {
        this.id = id;
    }

    @Override
    public Object readFrom(ParcelReader reader) {
        switch (id) {
            case 10:
                return new CrwsAutocomplete.CrwsPointToGlobalListItemParam(reader);
            case 11:
                return new CrwsAutocomplete.CrwsPointToGlobalListItemResult(reader);
            case 12:
                return new CrwsAutocomplete.CrwsResolveStationKeyParam(reader);
            case 13:
                return new CrwsAutocomplete.CrwsResolveStationKeyResult(reader);
            case 14:
                return new CrwsAutocomplete.CrwsSearchGlobalListItemsParam(reader);
            case 15:
                return new CrwsAutocomplete.CrwsSearchGlobalListItemsResult(reader);
            case 16:
                return new CrwsAutocomplete.CrwsSearchTimetableObjectParam(reader);
            case 17:
                return new CrwsAutocomplete.CrwsSearchTimetableObjectResult(reader);
            case 18:
                return new CrwsBase.CrwsError(reader);
            case 25:
                return new CrwsConnections.CrwsDayDelayHistoryInfo(reader);
            case 26:
                return new CrwsConnections.CrwsDelayHistoryInfo(reader);
            default:
                // Reached when a creator was built with an id this switch lacks, such as 29, which
                // CreatorFactory handles.
                throw new IllegalArgumentException("No class for creator id " + id);
        }
    }

    @Override
    public Object[] newArray(int size) {
        // Returns a plain Object array, not one typed to the concrete class, since one creator
        // serves many classes.
        return new Object[size];
    }
}
