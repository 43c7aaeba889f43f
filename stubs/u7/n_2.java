/*
 * Stand-in for the HTTP client library's HttpUriRequest under its shrunk name: G0 adds a header,
 * j() aborts the request, v0() gives its URI.
 */
package u7;

import java.net.URI;

public interface n_2 {

    void G0(String name, String value);

    void j();

    URI v0();
}
