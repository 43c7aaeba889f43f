/*
 * Stand-in for the HTTP client library's HttpPost under its shrunk name.
 */
package u7;

public class j_2 extends g8.f {

    public j_2(String uri) {
        super(uri);
    }

    @Override
    public String getMethod() {
        return "POST";
    }
}
