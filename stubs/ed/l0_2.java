/*
 * Retrofit's Retrofit under its shrunk name ed.l0_2 (Builder b_2: c = baseUrl, a = addConverterFactory,
 * d = build; b = create): a thin adapter handing on to retrofit 2.11.0.
 */
package ed;

import retrofit2.Converter;
import retrofit2.Retrofit;

public final class l0_2 {
    private final Retrofit retrofit;

    private l0_2(Retrofit retrofit) {
        this.retrofit = retrofit;
    }

    public <T> T b(Class<T> service) {
        return retrofit.create(service);
    }

    public static final class b_2 {
        private final Retrofit.Builder builder = new Retrofit.Builder();

        public b_2 c(String baseUrl) {
            builder.baseUrl(baseUrl);
            return this;
        }

        public b_2 a(Converter.Factory factory) {
            builder.addConverterFactory(factory);
            return this;
        }

        public l0_2 d() {
            return new l0_2(builder.build());
        }
    }
}
