/* Retrofit's Callback under its shrunk name ed.f. */
package ed;

public interface f<T> {
    void onResponse(d_2<T> call, k0_2<T> response);

    void onFailure(d_2<T> call, Throwable t);
}
