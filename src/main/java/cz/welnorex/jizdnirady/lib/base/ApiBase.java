package cz.welnorex.jizdnirady.lib.base;

import android.os.Parcel;
import android.os.Parcelable;

import apidata.ApiDataWriter;
import apidata.ApiWritable;
import parcel.ParcelCreator;
import parcel.ParcelReader;
import parcel.ParcelWriter;

/**
 * Base of the app's data objects: each one saves its fields to a ParcelWriter and is rebuilt by
 * its CREATOR from a ParcelReader, so the same code serves Android Parcels (intents, saved state)
 * and the app's byte storage.
 */
public class ApiBase {

	/**
	 * An object that saves itself. Implementers override one of the save methods: the writer name
	 * differs between the app's files, the writer is the same. A writer calls the save taking
	 * ApiDataIO.Writer; each save that is not overridden passes the call on to the next more
	 * general writer name, up to ParcelWriter. So a subclass may override a narrower save than its
	 * superclass and still reach the superclass's save through super.save.
	 */
	public interface IApiParcelable extends Parcelable, ApiWritable {

		default void save(ApiDataIO.Writer writer, int flags) {
			save((ApiDataIO.e) writer, flags);
		}

		default void save(ApiDataIO.e writer, int flags) {
			save((ApiDataIO.ApiDataOutput) writer, flags);
		}

		default void save(ApiDataIO.ApiDataOutput writer, int flags) {
			save((ApiDataWriter) writer, flags);
		}

		@Override
		default void save(ApiDataWriter writer, int flags) {
			save((ParcelWriter) writer, flags);
		}

		default void save(ParcelWriter writer, int flags) {
			throw new UnsupportedOperationException(getClass().getName() + " overrides no save method");
		}
	}

	public abstract static class ApiParcelable implements IApiParcelable {

		public static int baseDescribeContents() {
			return 0;
		}

		public static void baseWriteToParcel(IApiParcelable p, Parcel dest, int flags) {
			new ApiDataIO.ApiParcelOutputWrp(dest).write(p, flags);
		}

		@Override
		public int describeContents() {
			return baseDescribeContents();
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			baseWriteToParcel(this, dest, flags);
		}
	}

	/**
	 * Creator whose subclasses build the object in create, createItem or createFromParcel.
	 */
	public abstract static class ApiCreator<T> extends ParcelCreator<T> {

		@Override
		public T readFrom(ParcelReader reader) {
			return create((ApiDataIO.ApiDataInput) reader);
		}

		public T create(ApiDataIO.ApiDataInput in) {
			return createItem(in);
		}

		public T createItem(ApiDataIO.ApiDataInput in) {
			return createFromParcel(in);
		}

		public T createFromParcel(ApiDataIO.ApiDataInput in) {
			throw new UnsupportedOperationException(getClass().getName() + " overrides no create method");
		}
	}

	/**
	 * Creator whose subclasses build the object in createFromReader.
	 */
	public abstract static class Creator<T> extends ParcelCreator<T> {

		@Override
		public T readFrom(ParcelReader reader) {
			return createFromReader((ApiDataIO.Reader) reader);
		}

		public abstract T createFromReader(ApiDataIO.Reader reader);
	}

	/**
	 * Creator whose subclasses build the object in b.
	 */
	public abstract static class a_2<T> extends ParcelCreator<T> {

		@Override
		public T readFrom(ParcelReader reader) {
			return b((ApiDataIO.b_2) reader);
		}

		public abstract T b(ApiDataIO.b_2 in);
	}
}
