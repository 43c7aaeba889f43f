/*
 * Reads a parcel into one of two nested CrwsConnections classes, chosen by the id fixed at
 * construction: 9 gives a link hint info, 15 a recommended coach info.
 */
package cz.welnorex.jizdnirady.crws;

import parcel.ParcelCreator;
import parcel.ParcelReader;

/**
 * Creator shared by several classes; the number a CREATOR passes picks the class to read.
 */
public class CrwsParcelCreator extends ParcelCreator<Object> {
    private final int id;

    public CrwsParcelCreator(int id) {
        this.id = id;
    }

    @Override
    public Object readFrom(ParcelReader reader) {
        switch (id) {
            case 9:
                return new CrwsConnections.CrwsLinkHintInfo(reader);
            case 15:
                return new CrwsConnections.CrwsRecommendedCoachInfo(reader);
            // Any other id is only caught here, so a creator built with a wrong id throws on its
            // first read, not when it is made.
            default:
                throw new IllegalArgumentException("No class for creator id " + id);
        }
    }

    @Override
    public Object[] newArray(int size) {
        return new Object[size];
    }
}
