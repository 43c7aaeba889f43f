package parcel;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.joda.time.DateTimeZone;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import apidata.DataVersioned;
import collect.RegularImmutableList;
import time.DateTimeValue;
import time.Span;

/**
 * Reads what a {@link ParcelWriter} wrote, value by value in the same order, from an Android Parcel
 * or from the app's byte storage (see ApiDataIO). The reader also answers which data version the
 * source was written with and, per class, which layout version its objects have: a class that the
 * class versions map does not name is read in its current layout.
 * ApiDataIO.ApiDataInput, ApiDataIO.b_2, ApiDataIO.Reader and apidata.ApiDataReader are other names
 * of this type (subclasses without members of their own); every concrete reader is each of them.
 * Lists come back as collect.RegularImmutableList and instants as time.DateTimeValue / time.Span, the
 * last classes of the chains of list and date-time names, so the result fits each of those names.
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

    public <T> RegularImmutableList<T> readImmutableList(ParcelCreator creator) {
        int size = readInt();
        List<T> list = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            list.add(this.<T>readObject(creator));
        }
        return RegularImmutableList.copyOf(list);
    }

    public <T> RegularImmutableList<T> readOptImmutableList(ParcelCreator creator) {
        return readBoolean() ? this.<T>readImmutableList(creator) : null;
    }

    public <T> RegularImmutableList<T> readImmutableListWithNames() {
        int size = readInt();
        List<T> list = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            list.add(this.<T>readParcelableWithName());
        }
        return RegularImmutableList.copyOf(list);
    }

    public RegularImmutableList<Integer> readIntegers() {
        int size = readInt();
        List<Integer> list = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            list.add(readInt());
        }
        return RegularImmutableList.copyOf(list);
    }

    public RegularImmutableList<Integer> readOptIntegers() {
        return readBoolean() ? readIntegers() : null;
    }

    public RegularImmutableList<String> readStrings() {
        int size = readInt();
        List<String> list = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            list.add(readString());
        }
        return RegularImmutableList.copyOf(list);
    }

    public RegularImmutableList<String> readOptStrings() {
        return readBoolean() ? readStrings() : null;
    }

    public RegularImmutableList<Boolean> readBooleans() {
        int size = readInt();
        List<Boolean> list = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            list.add(readBoolean());
        }
        return RegularImmutableList.copyOf(list);
    }

    public RegularImmutableList<Double> readOptDoubles() {
        if (!readBoolean()) {
            return null;
        }
        int size = readInt();
        List<Double> list = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            list.add(readDouble());
        }
        return RegularImmutableList.copyOf(list);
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

    public DateTimeValue readDateTime() {
        long millis = readLong();
        return new DateTimeValue(millis, DateTimeZone.forID(readString()));
    }

    public DateTimeValue readOptDateTime() {
        return readBoolean() ? readDateTime() : null;
    }

    public Span readDateMidnight() {
        long millis = readLong();
        return new Span(millis, DateTimeZone.forID(readString()));
    }
}
