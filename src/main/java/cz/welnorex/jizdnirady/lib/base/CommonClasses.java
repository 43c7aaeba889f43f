package cz.welnorex.jizdnirady.lib.base;

import java.util.Arrays;

public class CommonClasses {
	public interface Disposable {
		void dispose();
	}

	/**
	 * An icon cached under its id.
	 */
	public interface CmnIcon {
		LargeHash getIconId();
	}

	/**
	 * A hash (e.g. of the offline data file) compared by value; toString gives lower-case hex.
	 */
	public static class LargeHash {
		private final byte[] bytes;

		public LargeHash(byte[] bytes) {
			this.bytes = bytes.clone();
		}

		public byte[] getBytes() {
			return bytes.clone();
		}

		@Override
		public boolean equals(Object o) {
			return o instanceof LargeHash && Arrays.equals(bytes, ((LargeHash) o).bytes);
		}

		@Override
		public int hashCode() {
			return Arrays.hashCode(bytes);
		}

		@Override
		public String toString() {
			StringBuilder hex = new StringBuilder(bytes.length * 2);
			for (byte b : bytes)
				hex.append(String.format("%02x", b & 0xff));
			return hex.toString();
		}
	}
}
