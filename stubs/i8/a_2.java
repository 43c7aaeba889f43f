/*
 * Stand-in for the HTTP client library's AbstractHttpEntity under its shrunk name: an entity whose
 * content type is set with h.
 */
package i8;

public abstract class a_2 implements p7.k_2 {

    private p7.e contentType;
    private p7.e contentEncoding;

    public void h(p7.e contentType) {
        this.contentType = contentType;
    }

    @Override
    public p7.e getContentType() {
        return contentType;
    }

    @Override
    public p7.e j() {
        return contentEncoding;
    }
}
