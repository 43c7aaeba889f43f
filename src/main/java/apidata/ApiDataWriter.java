/*
 * Declares the writes a writer offers on top of ParcelWriter: primitives, strings, byte and int
 * arrays, typed collections, Span and DateTime, bitmaps, and ApiWritable or IApiParcelable
 * objects. Many writes come in a plain form and an Opt form. The WithName forms write
 * IApiParcelable objects and are what ApiDataSerializer.saveToByteArray calls when withName is
 * true.
 */
package apidata;

import android.graphics.Bitmap;

import cz.welnorex.jizdnirady.lib.base.ApiBase;

import java.util.Collection;

import time.DateTime;
import time.Span;

import parcel.ParcelWriter;

public interface ApiDataWriter extends ParcelWriter {
    void writeWithNames(Collection<? extends ApiBase.IApiParcelable> p, int apiVersion);

    void writeStrings(Collection<String> strings);

    void writeOptStrings(Collection<String> strings);

    void writeOptDoubles(Collection<Double> doubles);

    void writeIntegers(Collection<Integer> integers);

    void writeOptIntegers(Collection<Integer> integers);

    void writeBooleans(Collection<Boolean> booleans);

    void writeOpt(Collection<? extends ApiBase.IApiParcelable> p, int apiVersion);

    void write(byte[] byteArr);

    void writeOpt(byte[] byteArr);

    void write(int[] array);

    void writeOpt(int[] array);

    void write(String string);

    void writeOpt(String string);

    void write(long val);

    void write(float val);

    void write(double val);

    void write(int val);

    /**
     * Unlike every other write here, this one returns a value, a boolean.
     */
    boolean write(boolean val);

    void write(Span span);

    void write(DateTime dateTime);

    void writeOpt(DateTime dateTime);

    void write(ApiWritable apiWritable, int apiVersion);

    void writeOpt(ApiWritable apiWritable, int apiVersion);

    void writeWithName(ApiBase.IApiParcelable parcelable, int apiVersion);

    void writeOptWithName(ApiBase.IApiParcelable parcelable, int apiVersion);

    void write(Bitmap bitmap, int quality);

    void write(Collection<? extends ApiWritable> collection, int version);
}
