/*
 * OkHttp's HttpLoggingInterceptor under its shrunk name wb.a_2 (e = setLevel, levels b_2): hands on
 * to the served logging-interceptor (okhttp3.logging.HttpLoggingInterceptor, the same version as
 * okhttp), logging to android.util.Log; the shrunk chain fb.b0_2.a_2 is handed to it as an okhttp chain.
 */
package wb;

import android.util.Log;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import fb.b0_2;
import fb.i0_2;
import okhttp3.Call;
import okhttp3.Connection;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

public final class a_2 implements b0_2 {
    public enum b_2 {
        NONE, BODY
    }

    private final HttpLoggingInterceptor delegate = new HttpLoggingInterceptor(message -> Log.d("OkHttp", message));

    public void e(b_2 level) {
        delegate.setLevel(level == b_2.BODY ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE);
    }

    /** Declares no checked exception, as the Kotlin original; an IOException of the chain passes through unchanged. */
    @Override
    public i0_2 intercept(b0_2.a_2 chain) {
        try {
            return new i0_2(delegate.intercept(new Chain(chain)));
        } catch (IOException e) {
            throw wb.a_2.<RuntimeException>rethrow(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static <E extends Throwable> E rethrow(Throwable t) throws E {
        throw (E) t;
    }

    /** The shrunk chain as an okhttp chain: request and proceed; no connection is known here. */
    private static final class Chain implements Interceptor.Chain {
        private final b0_2.a_2 chain;

        Chain(b0_2.a_2 chain) {
            this.chain = chain;
        }

        @Override
        public Request request() {
            return chain.c();
        }

        @Override
        public Response proceed(Request request) throws IOException {
            return chain.a(request).response;
        }

        @Override
        public Connection connection() {
            return null;
        }

        @Override
        public Call call() {
            throw new UnsupportedOperationException();
        }

        @Override
        public int connectTimeoutMillis() {
            throw new UnsupportedOperationException();
        }

        @Override
        public Interceptor.Chain withConnectTimeout(int timeout, TimeUnit unit) {
            throw new UnsupportedOperationException();
        }

        @Override
        public int readTimeoutMillis() {
            throw new UnsupportedOperationException();
        }

        @Override
        public Interceptor.Chain withReadTimeout(int timeout, TimeUnit unit) {
            throw new UnsupportedOperationException();
        }

        @Override
        public int writeTimeoutMillis() {
            throw new UnsupportedOperationException();
        }

        @Override
        public Interceptor.Chain withWriteTimeout(int timeout, TimeUnit unit) {
            throw new UnsupportedOperationException();
        }
    }
}
