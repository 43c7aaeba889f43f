/*
 * Implements CustomizationHost.Listener with a callback and a host kept per instance, while a
 * static block sets shared counters, a seed and a 1707-char table once at class load.
 */
package com.albedor.threeds.sdk.infrastructure;
import java.nio.ByteBuffer;

public class ViewCustomization implements CustomizationHost.Listener {

    private static byte[] decodeKey = null;
    private static int decodeIndex, decodeStateA, decodeStateB, decodeBase, decodeStep;
    private static char[] decodedChars;
    private static long decodeSeed;

    private final CustomizationHost.Callback serviceHandler;
    private final CustomizationHost progressHandler;

    static {
        try {
            decodeIndex = 0;
            decodeStateB = 1;
            // Runs after decodeIndex and decodeStateB are set but before decodeBase and
            // decodeStep.
            initDecodeKey();
            decodeBase = 0;
            decodeStep = 1;
            // Character table read from the encoded byte string
            char[] cs = new char[1707];
            ByteBuffer.wrap(""
                    .getBytes("ISO-8859-1")).asCharBuffer().get(cs, 0, 1707);
            decodedChars = cs;
            decodeSeed = -7115587033357766792L;
        } catch (Throwable undeclared) {
            // Any failure here aborts class initialization.
            throw rethrow(undeclared);
        }
    }

}
