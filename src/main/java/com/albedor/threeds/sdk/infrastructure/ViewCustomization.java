package com.albedor.threeds.sdk.infrastructure;

import android.graphics.Color;
import android.media.AudioTrack;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.util.Map;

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
            throw rethrow(undeclared);
        }
    }

    public ViewCustomization(CustomizationHost progressHandler, CustomizationHost.Callback serviceHandler) {
        this.progressHandler = progressHandler;
        this.serviceHandler = serviceHandler;
    }

    // Decodes codeCount chars of decodedChars starting at codeIndex and stores the result in out[0].
    // The decoding steps are looked up by reflection and cached in removeParam.visaSchemeConfiguration.
    private static void decodeChars(char key, int codeIndex, int codeCount, Object[] out) {
        try {
            // Each key names one cached Method in the shared removeParam.visaSchemeConfiguration
            // map, so the reflective lookup runs only on a cache miss and later calls reuse it.
            Integer decodeMethodKey = -1453584862;
            Integer readMethodKey = 1830359228;
            Integer advanceMethodKey = -1373088789;
            cleanup counter = new cleanup();
            // Reads decodedChars[codeIndex] to decodedChars[codeIndex + codeCount - 1]. A
            // negative codeCount or a range past the array's end throws, and the failure goes out
            // through rethrow.
            long[] decoded = new long[codeCount];
            try {
                counter.ThreeDS2Service = 0;
                // With codeCount 0 neither loop runs and out[0] becomes the empty string.
                while (counter.ThreeDS2Service < codeCount) {
                    int index = counter.ThreeDS2Service;
                    char encoded = decodedChars[codeIndex + index];
                    Object[] readArgs = new Object[]{(int) encoded};
                    Map methods = removeParam.visaSchemeConfiguration;
                    Object readMethod = methods.get(readMethodKey);
                    if (readMethod == null) {
                        long timeout = ViewConfiguration.getZoomControlsTimeout();
                        long pos = ExpandableListView.getPackedPositionForChild(0, 0);
                        readMethod = ((Class) removeParam.getWarnings(
                                (char) ((timeout < 0L ? -1 : (timeout == 0L ? 0 : 1)) + 5940),
                                11492 - (pos < 0L ? -1 : (pos == 0L ? 0 : 1)),
                                47 - android.os.Process.getGidForName(""))).getMethod("e", int.class);
                        methods.put(readMethodKey, readMethod);
                    }
                    // Passing null as the receiver means the looked-up method must be static, and
                    // its result must be a Long.
                    long value = (Long) ((Method) readMethod).invoke(null, readArgs);

                    long position = counter.ThreeDS2Service;
                    long seed = decodeSeed;
                    // The result depends on the position, the static decodeSeed and key, so the
                    // same encoded char can decode differently at different positions.
                    Object[] decodeArgs = new Object[]{value, position, seed, (int) key};
                    Object decodeMethod = methods.get(decodeMethodKey);
                    if (decodeMethod == null) {
                        char first = (char) View.MeasureSpec.getSize(0);
                        int second = 11732 - TextUtils.lastIndexOf("", '0', 0, 0);
                        long uptime = SystemClock.uptimeMillis();
                        int third = 50 - (uptime < 0L ? -1 : (uptime == 0L ? 0 : 1));
                        Class decoder = (Class) removeParam.getWarnings(first, second, third);
                        decodeMethod = decoder.getMethod("b", long.class, long.class, long.class, int.class);
                        methods.put(decodeMethodKey, decodeMethod);
                    }
                    decoded[index] = (Long) ((Method) decodeMethod).invoke(null, decodeArgs);

                    // advances counter.ThreeDS2Service to the next position
                    Object[] advanceArgs = new Object[]{counter, counter};
                    Object advanceMethod = methods.get(advanceMethodKey);
                    if (advanceMethod == null) {
                        char first = (char) (25587 - (ViewConfiguration.getMaximumDrawingCacheSize() >> 24));
                        float fraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
                        advanceMethod = ((Class) removeParam.getWarnings(first,
                                6008 - (fraction > 0.0F ? 1 : (fraction == 0.0F ? 0 : -1)),
                                Color.red(0) + 74)).getMethod("c", Object.class, Object.class);
                        methods.put(advanceMethodKey, advanceMethod);
                    }
                    ((Method) advanceMethod).invoke(null, advanceArgs);
                    decodeStateB = (decodeStateA + 7) % 128;
                }

                char[] chars = new char[codeCount];
                // The first pass left the counter at the end, so it must be reset before the
                // second pass.
                counter.ThreeDS2Service = 0;
                while (counter.ThreeDS2Service < codeCount) {
                    int index = counter.ThreeDS2Service;
                    decodeStateB = (decodeStateA + 113) % 128;
                    // The narrowing cast keeps only the low 16 bits of each decoded long.
                    chars[index] = (char) (int) decoded[index];
                    Object[] advanceArgs = new Object[]{counter, counter};
                    Map methods = removeParam.visaSchemeConfiguration;
                    Object advanceMethod = methods.get(advanceMethodKey);
                    if (advanceMethod == null) {
                        float minVolume = AudioTrack.getMinVolume();
                        advanceMethod = ((Class) removeParam.getWarnings(
                                (char) ((minVolume > 0.0F ? 1 : (minVolume == 0.0F ? 0 : -1)) + 25587),
                                TextUtils.lastIndexOf("", '0', 0) + 6009,
                                74 - KeyEvent.getDeadChar(0, 0))).getMethod("c", Object.class, Object.class);
                        methods.put(advanceMethodKey, advanceMethod);
                    }
                    ((Method) advanceMethod).invoke(null, advanceArgs);
                }
                // out[0] is written only when every step succeeded, and is left unchanged on
                // failure.
                out[0] = new String(chars);
            } catch (Throwable thrown) {
                // unwrap exceptions raised inside the reflectively invoked methods
                Throwable cause = thrown.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw thrown;
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // Builds a string of (10 - keyOffset) bytes from decodeKey and stores it in out[0].
    private static void decodeBytes(int start, int base, byte keyOffset, Object[] out) {
        // keyOffset must be below 10, because at least one byte is written before length is
        // checked.
        int length = 10 - keyOffset;
        byte[] key = decodeKey;
        int state = 122 - base;
        int index = 18 - start;
        byte[] result = new byte[length];
        int position = 0;

        if (key == null) {
            state = state + index - 8;
        }
        while (true) {
            index++;
            int next = position + 1;
            result[position] = (byte) state;
            if (next != length) {
                // index is incremented before use, so the first key byte read is key[19 - start].
                // For example, base 50 makes the first byte 72.
                state = state + key[index] - 8;
                position = next;
            } else {
                // The hibyte constructor maps each byte b to the char (b & 0xff), with no charset
                // decoding.
                out[0] = new String(result, 0);
                return;
            }
        }
    }
}
