/* Retrofit's GsonConverterFactory under a second shrunk name, ig.a_2 (f = create): hands on to converter-gson 2.11.0. */
package ig;

import retrofit2.Converter;
import retrofit2.converter.gson.GsonConverterFactory;

public final class a_2 {
    private a_2() {
    }

    public static Converter.Factory f() {
        return GsonConverterFactory.create();
    }
}
