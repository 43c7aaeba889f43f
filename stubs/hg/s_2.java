/*
 * Retrofit's Retrofit under a second shrunk name, hg.s_2 (Builder b_2: b = baseUrl,
 * a = addConverterFactory, d = build; b = create): a thin adapter handing on to retrofit 2.11.0.
 */
package hg;

import retrofit2.Converter;
import retrofit2.Retrofit;

public final class s_2 {
    private final Retrofit retrofit;

    private s_2(Retrofit retrofit) {
        this.retrofit = retrofit;
    }

    public <T> T b(Class<T> service) {
        return retrofit.create(service);
    }

    public static final class b_2 {
        private final Retrofit.Builder builder = new Retrofit.Builder();

        public b_2 b(String baseUrl) {
            builder.baseUrl(baseUrl);
            return this;
        }

        public b_2 a(Converter.Factory factory) {
            builder.addConverterFactory(factory);
            return this;
        }

        public s_2 d() {
            return new s_2(builder.build());
        }
    }
}
