/* Retrofit's Call under its shrunk name ed.d_2 (h0 = enqueue), as the Gemius SDK's GemiusApi declares it. */
package ed;

public interface d_2<T> {
    void h0(f<T> callback);
}
