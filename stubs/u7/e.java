/*
 * Stand-in for the HTTP client library's HttpDelete under its shrunk name.
 */
package u7;

public class e extends l_2 {

    public e(String uri) {
        super(uri);
    }

    @Override
    public String getMethod() {
        return "DELETE";
    }
}
