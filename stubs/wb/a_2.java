/*
 * OkHttp's HttpLoggingInterceptor under its shrunk name wb.a_2 (e = setLevel, levels b_2):
 * own code, as the logging-interceptor artifact is not used: at BODY it logs each request and
 * the response's code to android.util.Log, at NONE nothing.
 */
package wb;

import android.util.Log;

import java.io.IOException;

import fb.b0_2;
import fb.i0_2;

public final class a_2 implements b0_2 {
    public enum b_2 {
        NONE, BODY
    }

    private volatile b_2 level = b_2.NONE;

    public void e(b_2 level) {
        this.level = level;
    }

    /** Declares no checked exception, as the Kotlin original; an IOException of the chain passes through unchanged. */
    @Override
    public i0_2 intercept(b0_2.a_2 chain) {
        okhttp3.Request request = chain.c();
        try {
            if (level == b_2.NONE) {
                return chain.a(request);
            }
            Log.d("OkHttp", "--> " + request.method() + " " + request.url());
            i0_2 response = chain.a(request);
            Log.d("OkHttp", "<-- " + request.url() + " " + response);
            return response;
        } catch (IOException e) {
            throw wb.a_2.<RuntimeException>rethrow(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static <E extends Throwable> E rethrow(Throwable t) throws E {
        throw (E) t;
    }
}
