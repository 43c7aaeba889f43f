/*
 * Converts strings and location points between Java objects and native handles. The getFrom
 * methods copy data out of a native pointer and can free it straight away. The create methods
 * build a native object and pair it with a releaser that disposes that pointer.
 */
package cz.welnorex.jizdnirady.cpp;

import cz.welnorex.jizdnirady.lib.location.LocPoint;
import cz.welnorex.jizdnirady.wrp.WrpCommon;

import java.io.UnsupportedEncodingException;

public class CppUtils {
	public static class CppStringUtils {
		/**
		 * Copies length bytes from the native string into a Java buffer and decodes them as UTF-8.
		 * When dispose is true the pointer is freed afterwards, so the caller must not use it
		 * again.
		 */
		public static String getFromCpp(long stringPtr, boolean dispose) {
			int length = WrpCommon.WrpString.getStringLength(stringPtr);
			byte[] utf8Buffer = new byte[length];
			WrpCommon.WrpString.getString(stringPtr, utf8Buffer);
			String result;
			try {
				result = new String(utf8Buffer, "UTF-8");
			} catch (UnsupportedEncodingException ex) {
				// UTF-8 is a charset every Java platform must support, so this branch is not
				// reached in practice.
				throw new RuntimeException();
			}
			if (dispose)
				WrpCommon.WrpString.dispose(stringPtr);
			return result;
		}

		public static CppNatObjects.CppNatObject create(String str) {
			byte[] utf8Buffer;
			try {
				utf8Buffer = str.getBytes("UTF-8");
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException();
			}
			return CppNatObjects.CppDependentNatObject.create(
					WrpCommon.WrpString.create(utf8Buffer, utf8Buffer.length),
					new CppNatObjects.CppPointerReleaser() {
						@Override
						public void free(long pointer) {
							WrpCommon.WrpString.dispose(pointer);
						}
					}
			);
		}
	}

	public static class CppLocationUtils {
		public static LocPoint getLocPointFromCpp(long locPointPtr, boolean dispose) {
			LocPoint locPoint;
			// A zero pointer maps to LocPoint.INVALID and is never disposed. Otherwise both E6
			// coordinates are read before the optional dispose.
			if (locPointPtr != 0) {
				locPoint = new LocPoint(WrpCommon.WrpLocPoint.getLatE6(locPointPtr), WrpCommon.WrpLocPoint.getLonE6(locPointPtr));
				if (dispose)
					WrpCommon.WrpLocPoint.dispose(locPointPtr);
			} else {
				locPoint = LocPoint.INVALID;
			}
			return locPoint;
		}

		public static CppNatObjects.CppNatObject createCppLocPoint(LocPoint locPoint) {
			return CppNatObjects.CppDependentNatObject.create(
					WrpCommon.WrpLocPoint.create(locPoint.getLatE6(), locPoint.getLonE6()),
					new CppNatObjects.CppPointerReleaser() {
						@Override
						public void free(long pointer) {
							WrpCommon.WrpLocPoint.dispose(pointer);
						}
					}
			);
		}
	}
}
