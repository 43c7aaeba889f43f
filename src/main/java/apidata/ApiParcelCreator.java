package apidata;

import android.os.Parcel;
import android.os.Parcelable;

import cz.welnorex.jizdnirady.lib.base.ApiDataIO;

/**
 * createFromParcel is final. Subclasses read through the ParcelReader wrapper in readFrom, which
 * byte-array loaders also return.
 */
public abstract class ApiParcelCreator implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel in) {
        return readFrom(new ApiDataIO.ApiParcelInputWrp(in));
    }

    public abstract Object readFrom(ParcelReader reader);

}
