package cz.welnorex.jizdnirady.wrp;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;

/**
 * The timetable engine's objects, in Java. A "pointer" handed to the cpp layer is a handle into
 * the registry below; 0 is never a valid handle. Each create must be matched by one dispose.
 */
public class WrpCommon {
    private static final HashMap<Long, Object> objects = new HashMap<>();
    private static long lastHandle;

    static synchronized long register(Object object) {
        objects.put(++lastHandle, object);
        return lastHandle;
    }

    /**
     * Returns the object of a live handle, or null when the handle is unknown or holds another
     * type.
     */
    static synchronized <T> T find(long handle, Class<T> type) {
        Object object = objects.get(handle);
        return type.isInstance(object) ? type.cast(object) : null;
    }

    static <T> T get(long handle, Class<T> type) {
        T object = find(handle, type);
        if (object == null)
            throw new IllegalArgumentException("invalid " + type.getSimpleName() + " handle " + handle);
        return object;
    }

    static synchronized void release(long handle) {
        objects.remove(handle);
    }

    /**
     * UTF-8 string (a byte array).
     */
    public static class WrpString {
        public static long create(byte[] utf8, int len) {
            byte[] copy = new byte[len];
            System.arraycopy(utf8, 0, copy, 0, len);
            return register(copy);
        }

        static long create(String str) {
            return register(str == null ? new byte[0] : str.getBytes(StandardCharsets.UTF_8));
        }

        static String getJavaString(long stringPtr) {
            return new String(get(stringPtr, byte[].class), StandardCharsets.UTF_8);
        }

        public static int getStringLength(long stringPtr) {
            return get(stringPtr, byte[].class).length;
        }

        public static void getString(long stringPtr, byte[] out) {
            byte[] utf8 = get(stringPtr, byte[].class);
            System.arraycopy(utf8, 0, out, 0, Math.min(utf8.length, out.length));
        }

        public static void dispose(long stringPtr) {
            release(stringPtr);
        }
    }

    /**
     * Point in micro-degrees (an int[] {latE6, lonE6}).
     */
    public static class WrpLocPoint {
        public static long create(int latE6, int lonE6) {
            return register(new int[] {latE6, lonE6});
        }

        public static int getLatE6(long locPointPtr) {
            return get(locPointPtr, int[].class)[0];
        }

        public static int getLonE6(long locPointPtr) {
            return get(locPointPtr, int[].class)[1];
        }

        public static void dispose(long locPointPtr) {
            release(locPointPtr);
        }
    }
}
