package parcel;

/**
 * Another name of {@link ParcelCreator}, used as the declared type of some CREATOR fields.
 */
public abstract class Creator<T> extends ParcelCreator<T> {
}
