package cz.welnorex.jizdnirady.crws;

import cz.welnorex.jizdnirady.esws.EswsBase;
import parcel.ParcelCreator;
import parcel.ParcelReader;

/**
 * Creator shared by several classes; the number a CREATOR passes picks the class to read.
 * Where one number stands for two classes, the owner of the CREATOR field decides.
 */
public class CrwsCreators extends ParcelCreator<Object> {
    private final int id;
    private final String owner;

    public CrwsCreators(int id) {
        this.id = id;
        this.owner = ownerClassName();
    }

    @Override
    public Object readFrom(ParcelReader reader) {
        switch (id) {
            case 25:
                return new CrwsDepartures.CrwsDepartureTableInfo(reader);
            case 26:
                return new CrwsDepartures.CrwsDepartureTrain(reader);
            case 27:
                return new CrwsDepartures.CrwsGetTrainDataParam(reader);
            case 28:
                return owner.equals(CrwsDepartures.CrwsGetTrainDataResult.class.getName())
                        ? new CrwsDepartures.CrwsGetTrainDataResult(reader)
                        : new EswsBase.EswsError(reader);
            case 29:
                return new CrwsDepartures.CrwsMapTrainDataAuxDescParam(reader);
            default:
                throw new IllegalArgumentException("No class for creator id " + id);
        }
    }

    @Override
    public Object[] newArray(int size) {
        return new Object[size];
    }
}
