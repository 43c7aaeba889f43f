/* Retrofit's Response under its shrunk name ed.k0_2 (a = body, b = code, d = isSuccessful, e = message), over retrofit 2.11.0's. */
package ed;

import retrofit2.Response;

public final class k0_2<T> {
    private final Response<T> response;

    public k0_2(Response<T> response) {
        this.response = response;
    }

    public T a() {
        return response.body();
    }

    public int b() {
        return response.code();
    }

    public boolean d() {
        return response.isSuccessful();
    }

    public String e() {
        return response.message();
    }
}
