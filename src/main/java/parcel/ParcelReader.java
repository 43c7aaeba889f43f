package parcel;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import collect.ImmutableList;

import org.joda.time.DateMidnight;
import time.DateTime;
import org.joda.time.DateTimeZone;

import java.util.Collections;
import java.util.Map;

import apidata.DataVersioned;

/**
 * Reads what a {@link ParcelWriter} wrote, value by value in the same order, from an Android Parcel
 * or from the app's byte storage (see ApiDataIO). The reader also answers which data version the
 * source was written with and, per class, which layout version its objects have: a class that the
 * class versions map does not name is read in its current layout.
 * ApiDataIO.ApiDataInput, ApiDataIO.b_2, ApiDataIO.Reader and apidata.ApiDataReader are other names
 * of this type (subclasses without members of their own); every concrete reader is each of them.
 */
public abstract class ParcelReader implements DataVersioned {

    /**
     * Class version reported for classes stored in their current layout: higher than any
     * LEGACY_VERSION_n constant.
     */
    public static final int CURRENT_VERSION = Integer.MAX_VALUE;

    protected int dataVersion = CURRENT_VERSION;
    protected Map<String, Integer> classVersions = Collections.emptyMap();

    public abstract int readInt();

    public abstract long readLong();

    public abstract float readFloat();

    public abstract double readDouble();

    /**
     * May return null: a null string is written and read like any other.
     */
    public abstract String readString();

    /**
     * May return null, like readString.
     */
    public abstract byte[] readBytes();

    @Override
    public int getDataVersion() {
        return dataVersion;
    }

    public int getClassVersion(String className) {
        Integer version = classVersions.get(className);
        return version != null ? version : CURRENT_VERSION;
    }

    public boolean readBoolean() {
        return readInt() != 0;
    }

    public String readOptString() {
        return readBoolean() ? readString() : null;
    }

    @SuppressWarnings("unchecked")
    public <T> T readObject(ParcelCreator creator) {
        return (T) creator.readFrom(this);
    }

    public <T> T readOptObject(ParcelCreator creator) {
        return readBoolean() ? this.<T>readObject(creator) : null;
    }

    /**
     * Reads an object written with writeWithName: the class name, then the object through that
     * class's CREATOR.
     */
    public <T> T readParcelableWithName() {
        String className = readString();
        try {
            Class<?> cls = Class.forName(className, true, ParcelReader.class.getClassLoader());
            return readObject((ParcelCreator) cls.getField("CREATOR").get(null));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot read an object of class " + className, e);
        }
    }

    public <T> T readOptParcelableWithName() {
        return readBoolean() ? this.<T>readParcelableWithName() : null;
    }

    public <T> ImmutableList<T> readImmutableList(ParcelCreator creator) {
        int size = readInt();
        ImmutableList.Builder<T> builder = ImmutableList.builder();
        for (int i = 0; i < size; i++) {
            builder.add(this.<T>readObject(creator));
        }
        return builder.build();
    }

    public <T> ImmutableList<T> readOptImmutableList(ParcelCreator creator) {
        return readBoolean() ? this.<T>readImmutableList(creator) : null;
    }

    public <T> ImmutableList<T> readImmutableListWithNames() {
        int size = readInt();
        ImmutableList.Builder<T> builder = ImmutableList.builder();
        for (int i = 0; i < size; i++) {
            builder.add(this.<T>readParcelableWithName());
        }
        return builder.build();
    }

    public ImmutableList<Integer> readIntegers() {
        int size = readInt();
        ImmutableList.Builder<Integer> builder = ImmutableList.builder();
        for (int i = 0; i < size; i++) {
            builder.add(readInt());
        }
        return builder.build();
    }

    public ImmutableList<Integer> readOptIntegers() {
        return readBoolean() ? readIntegers() : null;
    }

    public ImmutableList<String> readStrings() {
        int size = readInt();
        ImmutableList.Builder<String> builder = ImmutableList.builder();
        for (int i = 0; i < size; i++) {
            builder.add(readString());
        }
        return builder.build();
    }

    public ImmutableList<String> readOptStrings() {
        return readBoolean() ? readStrings() : null;
    }

    public ImmutableList<Boolean> readBooleans() {
        int size = readInt();
        ImmutableList.Builder<Boolean> builder = ImmutableList.builder();
        for (int i = 0; i < size; i++) {
            builder.add(readBoolean());
        }
        return builder.build();
    }

    public ImmutableList<Double> readOptDoubles() {
        if (!readBoolean()) {
            return null;
        }
        int size = readInt();
        ImmutableList.Builder<Double> builder = ImmutableList.builder();
        for (int i = 0; i < size; i++) {
            builder.add(readDouble());
        }
        return builder.build();
    }

    public byte[] readOptBytes() {
        return readBoolean() ? readBytes() : null;
    }

    public int[] readOptIntArray() {
        if (!readBoolean()) {
            return null;
        }
        int[] array = new int[readInt()];
        for (int i = 0; i < array.length; i++) {
            array[i] = readInt();
        }
        return array;
    }

    public Bitmap readBitmap() {
        byte[] bytes = readBytes();
        return bytes != null ? BitmapFactory.decodeByteArray(bytes, 0, bytes.length) : null;
    }

    public DateTime readDateTime() {
        long millis = readLong();
        return new DateTime(millis, DateTimeZone.forID(readString()));
    }

    public DateTime readOptDateTime() {
        return readBoolean() ? readDateTime() : null;
    }

    @SuppressWarnings("deprecation")
    public DateMidnight readDateMidnight() {
        long millis = readLong();
        return new DateMidnight(millis, DateTimeZone.forID(readString()));
    }
}
