package parcel;

/**
 * A creator whose subclasses build the object in createFromParcel(ParcelReader).
 */
public abstract class ParcelableCreator<T> extends ParcelCreator<T> {

    @Override
    public T readFrom(ParcelReader reader) {
        return createFromParcel(reader);
    }

    public abstract T createFromParcel(ParcelReader reader);
}
