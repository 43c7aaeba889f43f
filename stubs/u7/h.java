/*
 * Stand-in for the HTTP client library's HttpGet under its shrunk name.
 */
package u7;

public class h extends l_2 {

    public h(String uri) {
        super(uri);
    }

    @Override
    public String getMethod() {
        return "GET";
    }
}
