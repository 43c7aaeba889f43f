/*
 * Stand-in for the HTTP client library's HttpPut under its shrunk name.
 */
package u7;

public class k_2 extends g8.f {

    public k_2(String uri) {
        super(uri);
    }

    @Override
    public String getMethod() {
        return "PUT";
    }
}
