package cz.welnorex.jizdnirady.esws;

import parcel.ParcelCreator;
import parcel.ParcelReader;

/**
 * Creator shared by several classes; the number a CREATOR passes picks the class to read.
 */
public class CreatorFactory extends ParcelCreator<Object> {
    private final int id;

    public CreatorFactory(int id) {
        this.id = id;
    }

    @Override
    public Object readFrom(ParcelReader reader) {
        switch (id) {
            case 15:
                return new EswsTicket.EswsTicketVehicleSchemaInfo(reader);
            default:
                throw new IllegalArgumentException("No class for creator id " + id);
        }
    }

    @Override
    public Object[] newArray(int size) {
        return new Object[size];
    }
}
