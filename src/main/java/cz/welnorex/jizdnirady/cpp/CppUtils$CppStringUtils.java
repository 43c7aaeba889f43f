/*
 * Moves strings between Java and native string handles as UTF-8 bytes: create encodes a Java
 * string and passes its bytes and byte count to the native side, while getFromCpp copies the bytes
 * back, decodes them and can dispose the handle.
 */
package cz.welnorex.jizdnirady.cpp;

import cz.welnorex.jizdnirady.wrp.WrpCommon$WrpString;

import java.io.UnsupportedEncodingException;

public class CppUtils$CppStringUtils {
    public static CppHandle create(String str) {
        try {
            byte[] str8 = str.getBytes("UTF-8");
            return new CppNativeHandle(WrpCommon$WrpString.create(str8, str8.length), WrpCommon$WrpString::dispose);
        }
        catch (UnsupportedEncodingException e) {
            throw new RuntimeException();
        }
    }

    public static String getFromCpp(long handle, boolean deleteStringAtHandle) {
        // The buffer is sized from the native length, which is therefore taken as a count of
        // bytes, not characters.
        byte[] buffer = new byte[WrpCommon$WrpString.getStringLength(handle)];
        WrpCommon$WrpString.getString(handle, buffer);
        String str;
        try {
            str = new String(buffer, "UTF-8");
        }
        catch (UnsupportedEncodingException e) {
            throw new RuntimeException();
        }
        if (deleteStringAtHandle) {
            WrpCommon$WrpString.dispose(handle);
        }
        return str;
    }
}
