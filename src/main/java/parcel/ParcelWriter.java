package parcel;

import android.graphics.Bitmap;

import org.joda.time.ReadableInstant;

import java.util.Collection;

import apidata.ApiWritable;
import apidata.DataVersioned;
import cz.welnorex.jizdnirady.lib.base.ApiBase;

/**
 * Writes values in call order to an Android Parcel or to the app's byte storage (see ApiDataIO);
 * a {@link ParcelReader} reads them back in the same order with the matching plain or Opt method.
 * An Opt write stores whether a value is present, so null may be passed to it.
 * apidata.ApiDataWriter, ApiDataIO.ApiDataOutput, ApiDataIO.e and ApiDataIO.Writer are other names of
 * this type (sub-interfaces in that order); every concrete writer is each of them.
 */
public interface ParcelWriter extends DataVersioned {
    void write(String string);

    void writeOpt(String string);

    void write(int val);

    void write(long val);

    void write(float val);

    void write(double val);

    /**
     * Returns the value written.
     */
    boolean write(boolean val);

    void write(byte[] byteArr);

    void writeOpt(byte[] byteArr);

    void write(int[] array);

    void writeOpt(int[] array);

    /**
     * Stores the instant and its time zone; ParcelReader.readDateTime and readDateMidnight read it.
     */
    void write(ReadableInstant instant);

    void writeOpt(ReadableInstant instant);

    void write(Bitmap bitmap, int quality);

    void write(ApiWritable apiWritable);

    void write(ApiWritable apiWritable, int apiVersion);

    void writeOpt(ApiWritable apiWritable, int apiVersion);

    /**
     * Stores the class name before the object, so ParcelReader.readParcelableWithName needs no
     * creator.
     */
    void writeWithName(ApiBase.IApiParcelable parcelable, int apiVersion);

    void writeOptWithName(ApiBase.IApiParcelable parcelable, int apiVersion);

    void write(Collection<? extends ApiWritable> collection, int version);

    void writeOpt(Collection<? extends ApiBase.IApiParcelable> p, int apiVersion);

    void writeWithNames(Collection<? extends ApiBase.IApiParcelable> p, int apiVersion);

    void writeStrings(Collection<String> strings);

    void writeOptStrings(Collection<String> strings);

    void writeOptDoubles(Collection<Double> doubles);

    void writeIntegers(Collection<Integer> integers);

    void writeOptIntegers(Collection<Integer> integers);

    void writeBooleans(Collection<Boolean> booleans);
}
