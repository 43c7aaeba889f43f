package parcel;

import android.os.Parcel;
import android.os.Parcelable;

import cz.welnorex.jizdnirady.lib.base.ApiDataIO;

/**
 * The CREATOR of an ApiParcelable: builds the object from a {@link ParcelReader}, whether the
 * reader runs over an Android Parcel or over the app's byte storage. Every creator type of the app
 * (ApiBase.ApiCreator, apidata.ApiParcelCreator, the merged creators such as
 * cz.welnorex.jizdnirady.esws.EswsParcelCreator ...) is one of these, so ParcelReader.readObject
 * takes any of them.
 */
public abstract class ParcelCreator<T> implements Parcelable.Creator<T> {

    @Override
    public T createFromParcel(Parcel in) {
        return readFrom(new ApiDataIO.ApiParcelInputWrp(in));
    }

    public abstract T readFrom(ParcelReader reader);

    /**
     * Name of the class whose static initializer is creating the calling creator: the owner of
     * the CREATOR field. Merged creators use it where one creator name stands for several classes
     * under the same number. Call it only from a creator constructor.
     */
    protected static String ownerClassName() {
        for (StackTraceElement e : new Throwable().getStackTrace()) {
            if ("<clinit>".equals(e.getMethodName())) {
                return e.getClassName();
            }
        }
        return "";
    }
}
