/*
 * Stand-in for the HTTP client library's HttpEntityEnclosingRequestBase under its shrunk name: a
 * request that may carry a body entity (set with g).
 */
package g8;

public abstract class f extends u7.l_2 {

    private p7.k_2 entity;

    public f() {
    }

    public f(String uri) {
        super(uri);
    }

    public void g(p7.k_2 entity) {
        this.entity = entity;
    }

    public p7.k_2 getEntity() {
        return entity;
    }
}
