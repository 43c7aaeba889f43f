/* OkHttp's Cache(directory, maxSize) under its shrunk name fb.c_2, over okhttp 4.12.0's. */
package fb;

import java.io.File;

import okhttp3.Cache;

public final class c_2 {
    final Cache cache;

    public c_2(File directory, long maxSize) {
        cache = new Cache(directory, maxSize);
    }
}
