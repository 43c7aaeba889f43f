/*
 * Stand-in for the HTTP client library's HttpRequestBase under its shrunk name: a method, a URI,
 * headers in the order added, and abort, which disconnects the connection the client opened for it.
 */
package u7;

import java.net.HttpURLConnection;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

public abstract class l_2 implements n_2 {

    private URI uri;
    private final List<p7.e> headers = new ArrayList<>();
    private volatile boolean aborted;
    private volatile HttpURLConnection connection;

    public l_2() {
    }

    public l_2(String uri) {
        this.uri = URI.create(uri);
    }

    public abstract String getMethod();

    public void h(URI uri) {
        this.uri = uri;
    }

    @Override
    public URI v0() {
        return uri;
    }

    @Override
    public void G0(String name, String value) {
        headers.add(new t8.b_2(name, value));
    }

    public List<p7.e> getAllHeaders() {
        return headers;
    }

    @Override
    public void j() {
        aborted = true;
        HttpURLConnection c = connection;
        if (c != null) {
            c.disconnect();
        }
    }

    public boolean isAborted() {
        return aborted;
    }

    public void setConnection(HttpURLConnection connection) {
        this.connection = connection;
    }
}
