/*
 * OkHttp's OkHttpClient under its shrunk name fb.e0_2 (Builder a_2: b = addNetworkInterceptor,
 * d = cache, c = build): a real okhttp 4.12.0 client, so Picasso's OkHttp3Downloader takes it.
 */
package fb;

import okhttp3.OkHttpClient;

public final class e0_2 extends OkHttpClient {
    private e0_2(OkHttpClient.Builder builder) {
        super(builder);
    }

    public static final class a_2 {
        private final OkHttpClient.Builder builder = new OkHttpClient.Builder();

        public a_2 b(final b0_2 interceptor) {
            builder.addNetworkInterceptor(chain -> interceptor.intercept(new b0_2.a_2() {
                @Override
                public okhttp3.Request c() {
                    return chain.request();
                }

                @Override
                public i0_2 a(okhttp3.Request request) throws java.io.IOException {
                    return new i0_2(chain.proceed(request));
                }
            }).response);
            return this;
        }

        public a_2 d(c_2 cache) {
            builder.cache(cache.cache);
            return this;
        }

        public e0_2 c() {
            return new e0_2(builder);
        }
    }
}
