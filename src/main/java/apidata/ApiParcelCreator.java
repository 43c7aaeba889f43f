package apidata;

import android.os.Parcel;

import cz.welnorex.jizdnirady.lib.base.ApiDataIO;

import parcel.ParcelCreator;
import parcel.ParcelReader;

/**
 * createFromParcel is final. Subclasses read through the ParcelReader wrapper in readFrom, which
 * byte-array loaders also return. A subclass overrides one of readFrom, a, create,
 * createFromParcel(ParcelReader) or readFrom(ApiDataReader); each one not overridden passes the
 * reader on to the next.
 */
public abstract class ApiParcelCreator<T> extends ParcelCreator<T> {

    @Override
    public final T createFromParcel(Parcel in) {
        return readFrom((ParcelReader) new ApiDataIO.ApiParcelInputWrp(in));
    }

    @Override
    public T readFrom(ParcelReader reader) {
        return a(reader);
    }

    public T a(ParcelReader reader) {
        return create(reader);
    }

    public T create(ParcelReader reader) {
        return createFromParcel(reader);
    }

    public T createFromParcel(ParcelReader reader) {
        return readFrom((ApiDataReader) reader);
    }

    public T readFrom(ApiDataReader reader) {
        throw new UnsupportedOperationException(getClass().getName() + " overrides no read method");
    }

}
