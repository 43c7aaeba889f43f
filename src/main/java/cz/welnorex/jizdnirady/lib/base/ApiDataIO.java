/*
 * Adapts Android Parcels and Data streams to the app's ApiDataReader and ApiDataWriter. The reader
 * wrappers implement the primitive reads. ApiDataOutputBase builds every composite write (optional
 * values, arrays, collections, instants, bitmaps, named objects) out of six primitive writes, and
 * the two output wrappers supply those primitives. Composite values follow one pattern: an
 * optional value is a boolean flag followed by the value, and a collection is its size followed by
 * its items. A reader must therefore consume them in exactly the order they were written. Stream
 * I/O failures surface as UncheckedIOException.
 */
package cz.welnorex.jizdnirady.lib.base;

import android.graphics.Bitmap;
import android.os.Parcel;

import org.joda.time.ReadableInstant;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.Map;

import apidata.ApiDataReader;
import apidata.ApiDataWriter;
import apidata.ApiWritable;
import parcel.ParcelReader;
import time.DateTime;
import time.Span;

/**
 * The readers and writers behind ParcelReader and ParcelWriter: over an Android Parcel (in-process
 * and intent data, always in the current layout) and over Data streams (the app's byte storage,
 * which carries the data version it was written with and, per class, the layout version to read).
 * In the streams a string or byte array is its length (-1 for null) followed by its UTF-8 or raw
 * bytes, a boolean is an int 0 or 1, and an instant is its millis and its zone id.
 */
public class ApiDataIO {

	/** Another name of ParcelReader. */
	public abstract static class ApiDataInput extends ParcelReader {
	}

	/** Another name of ParcelReader. */
	public abstract static class b_2 extends ApiDataInput {
	}

	/** Another name of ParcelReader. */
	public abstract static class Reader extends b_2 {
	}

	/** Another name of ParcelWriter. */
	public interface ApiDataOutput extends ApiDataWriter {
	}

	/** Another name of ParcelWriter. */
	public interface e extends ApiDataOutput {
	}

	/** Another name of ParcelWriter. */
	public interface Writer extends e {
	}

	/**
	 * Each read maps one-to-one onto a Parcel method, so strings and byte arrays use the Parcel's
	 * own null encoding rather than the -1 length prefix of the stream wrappers.
	 */
	public static class ApiParcelInputWrp extends ApiDataReader {
		private final Parcel in;

		public ApiParcelInputWrp(Parcel in) {
			this.in = in;
		}

		@Override
		public int readInt() {
			return in.readInt();
		}

		@Override
		public long readLong() {
			return in.readLong();
		}

		@Override
		public float readFloat() {
			return in.readFloat();
		}

		@Override
		public double readDouble() {
			return in.readDouble();
		}

		@Override
		public String readString() {
			return in.readString();
		}

		@Override
		public byte[] readBytes() {
			return in.createByteArray();
		}
	}

	/**
	 * Expects bytes written by ApiDataOutputStreamWrp, because its string and byte array reads
	 * rely on that writer's int length prefix.
	 */
	public static class ApiDataInputStreamWrp extends ApiDataReader {
		private final DataInputStream in;

		/**
		 * Reads data of the current version, every class in its current layout.
		 */
		public ApiDataInputStreamWrp(DataInputStream in) {
			this.in = in;
		}

		/**
		 * Reads data written with dataVersion; classVersions gives the layout version of each
		 * class it names (by Class.getName()).
		 */
		public ApiDataInputStreamWrp(DataInputStream in, int dataVersion, Map<String, Integer> classVersions) {
			this.in = in;
			this.dataVersion = dataVersion;
			this.classVersions = classVersions;
		}

		@Override
		public int readInt() {
			try {
				return in.readInt();
			} catch (IOException e) {
				// Wrapped as UncheckedIOException because the method declares no checked
				// exception; a truncated stream ends here with an EOFException as the cause.
				throw new UncheckedIOException(e);
			}
		}

		@Override
		public long readLong() {
			try {
				return in.readLong();
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}

		@Override
		public float readFloat() {
			try {
				return in.readFloat();
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}

		@Override
		public double readDouble() {
			try {
				return in.readDouble();
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}

		@Override
		public String readString() {
			// A null array (length -1) gives a null string; a zero-length array gives the empty
			// string.
			byte[] bytes = readBytes();
			return bytes != null ? new String(bytes, StandardCharsets.UTF_8) : null;
		}

		@Override
		public byte[] readBytes() {
			int length = readInt();
			// Any negative length means null, though the writers only emit -1. Example: the int 3
			// followed by three bytes gives a 3-byte array.
			if (length < 0) {
				return null;
			}
			byte[] bytes = new byte[length];
			try {
				// readFully either fills all length bytes or throws EOFException, so a partly
				// filled array is never returned.
				in.readFully(bytes);
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
			return bytes;
		}
	}

	/**
	 * All writes in terms of the six primitive ones that each target implements.
	 */
	public abstract static class ApiDataOutputBase implements Writer {
		private final int dataVersion;

		protected ApiDataOutputBase(int dataVersion) {
			this.dataVersion = dataVersion;
		}

		@Override
		public int getDataVersion() {
			return dataVersion;
		}

		@Override
		public void writeOpt(String string) {
			// write(boolean) returns its argument, so one call both emits the presence flag and
			// decides whether the value follows; the reader must read the flag first.
			if (write(string != null)) {
				write(string);
			}
		}

		@Override
		public boolean write(boolean val) {
			// A boolean travels as an int 0 or 1, which is four bytes in a stream.
			write(val ? 1 : 0);
			return val;
		}

		@Override
		public void writeOpt(byte[] byteArr) {
			if (write(byteArr != null)) {
				write(byteArr);
			}
		}

		@Override
		public void write(int[] array) {
			// The length comes first so the reader can size the array; an empty array is just the
			// int 0.
			write(array.length);
			for (int val : array) {
				write(val);
			}
		}

		@Override
		public void writeOpt(int[] array) {
			if (write(array != null)) {
				write(array);
			}
		}

		@Override
		public void write(ReadableInstant instant) {
			// An instant is its epoch millis followed by its zone id string, for example "UTC".
			// Both parts are needed to rebuild the same zoned value.
			write(instant.getMillis());
			write(instant.getZone().getID());
		}

		@Override
		public void writeOpt(ReadableInstant instant) {
			if (write(instant != null)) {
				write(instant);
			}
		}

		@Override
		public void write(Span span) {
			// Spans and DateTimes are written as plain instants, with no type marker, so the
			// reader must already know which type to expect.
			write((ReadableInstant) span);
		}

		@Override
		public void write(DateTime dateTime) {
			write((ReadableInstant) dateTime);
		}

		@Override
		public void writeOpt(DateTime dateTime) {
			writeOpt((ReadableInstant) dateTime);
		}

		/**
		 * Stored as PNG, so the image comes back unchanged; PNG ignores the quality.
		 */
		@Override
		public void write(Bitmap bitmap, int quality) {
			// A null bitmap is written as a null byte array, which a stream stores as length -1.
			if (bitmap == null) {
				write((byte[]) null);
			} else {
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				// PNG is lossless, so the quality argument has no effect on the stored bytes.
				bitmap.compress(Bitmap.CompressFormat.PNG, quality, bos);
				write(bos.toByteArray());
			}
		}

		@Override
		public void write(ApiWritable apiWritable) {
			write(apiWritable, 0);
		}

		@Override
		public void write(ApiWritable apiWritable, int apiVersion) {
			// IApiParcelable objects are passed to the save overload that takes this Writer type,
			// so the chain of save defaults reaches whichever save the class overrides. The
			// apiVersion becomes that save's flags argument.
			if (apiWritable instanceof ApiBase.IApiParcelable) {
				((ApiBase.IApiParcelable) apiWritable).save(this, apiVersion);
			} else {
				apiWritable.save(this, apiVersion);
			}
		}

		@Override
		public void writeOpt(ApiWritable apiWritable, int apiVersion) {
			if (write(apiWritable != null)) {
				write(apiWritable, apiVersion);
			}
		}

		@Override
		public void writeWithName(ApiBase.IApiParcelable parcelable, int apiVersion) {
			// The class name (Class.getName) precedes the object so a reader can choose what to
			// rebuild; renaming a class therefore changes what stored data names.
			write(parcelable.getClass().getName());
			write(parcelable, apiVersion);
		}

		@Override
		public void writeOptWithName(ApiBase.IApiParcelable parcelable, int apiVersion) {
			if (write(parcelable != null)) {
				writeWithName(parcelable, apiVersion);
			}
		}

		@Override
		public void write(Collection<? extends ApiWritable> collection, int version) {
			// The size comes first, then each item, all saved with the same version.
			write(collection.size());
			for (ApiWritable item : collection) {
				write(item, version);
			}
		}

		@Override
		public void writeOpt(Collection<? extends ApiBase.IApiParcelable> p, int apiVersion) {
			if (write(p != null)) {
				write(p, apiVersion);
			}
		}

		@Override
		public void writeWithNames(Collection<? extends ApiBase.IApiParcelable> p, int apiVersion) {
			write(p.size());
			for (ApiBase.IApiParcelable item : p) {
				writeWithName(item, apiVersion);
			}
		}

		@Override
		public void writeStrings(Collection<String> strings) {
			write(strings.size());
			for (String s : strings) {
				write(s);
			}
		}

		@Override
		public void writeOptStrings(Collection<String> strings) {
			if (write(strings != null)) {
				writeStrings(strings);
			}
		}

		@Override
		public void writeOptDoubles(Collection<Double> doubles) {
			if (write(doubles != null)) {
				write(doubles.size());
				// Each element is unboxed, so a null element in the collection throws
				// NullPointerException.
				for (double d : doubles) {
					write(d);
				}
			}
		}

		@Override
		public void writeIntegers(Collection<Integer> integers) {
			write(integers.size());
			for (int i : integers) {
				write(i);
			}
		}

		@Override
		public void writeOptIntegers(Collection<Integer> integers) {
			if (write(integers != null)) {
				writeIntegers(integers);
			}
		}

		@Override
		public void writeBooleans(Collection<Boolean> booleans) {
			write(booleans.size());
			for (boolean b : booleans) {
				write(b);
			}
		}
	}

	public static class ApiParcelOutputWrp extends ApiDataOutputBase {
		private final Parcel dest;

		public ApiParcelOutputWrp(Parcel dest) {
			// Objects saved into a Parcel always see ParcelReader.CURRENT_VERSION as the data
			// version.
			super(ParcelReader.CURRENT_VERSION);
			this.dest = dest;
		}

		@Override
		public void write(int val) {
			dest.writeInt(val);
		}

		@Override
		public void write(long val) {
			dest.writeLong(val);
		}

		@Override
		public void write(float val) {
			dest.writeFloat(val);
		}

		@Override
		public void write(double val) {
			dest.writeDouble(val);
		}

		@Override
		public void write(String string) {
			// Uses the Parcel's own string encoding, which ApiParcelInputWrp reads back with
			// readString.
			dest.writeString(string);
		}

		@Override
		public void write(byte[] byteArr) {
			dest.writeByteArray(byteArr);
		}
	}

	public static class ApiDataOutputStreamWrp extends ApiDataOutputBase {
		private final DataOutputStream os;

		/**
		 * dataVersion is what getDataVersion reports to the objects being saved.
		 */
		public ApiDataOutputStreamWrp(DataOutputStream os, int dataVersion) {
			// The version reported to saved objects may be older than the current one, which lets
			// the same save code write an earlier data layout.
			super(dataVersion);
			this.os = os;
		}

		@Override
		public void write(int val) {
			try {
				os.writeInt(val);
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}

		@Override
		public void write(long val) {
			try {
				os.writeLong(val);
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}

		@Override
		public void write(float val) {
			try {
				os.writeFloat(val);
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}

		@Override
		public void write(double val) {
			try {
				os.writeDouble(val);
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}

		@Override
		public void write(String string) {
			// A string is stored as its UTF-8 bytes, so the prefix counts bytes, not characters:
			// "č" is written as 2 followed by two bytes.
			write(string != null ? string.getBytes(StandardCharsets.UTF_8) : null);
		}

		@Override
		public void write(byte[] byteArr) {
			try {
				if (byteArr == null) {
					// -1 marks null, which keeps it distinct from 0 for an empty array.
					os.writeInt(-1);
				} else {
					os.writeInt(byteArr.length);
					os.write(byteArr);
				}
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
	}
}
