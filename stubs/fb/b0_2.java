/*
 * OkHttp's Interceptor under its shrunk name fb.b0_2, with its Chain a_2 (c = request,
 * a = proceed). fb.e0_2 hands it on to okhttp 4.12.0.
 */
package fb;

import java.io.IOException;

import okhttp3.Request;

public interface b0_2 {
    i0_2 intercept(a_2 chain) throws IOException;

    interface a_2 {
        Request c();

        i0_2 a(Request request) throws IOException;
    }
}
