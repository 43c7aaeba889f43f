/*
 * Stand-in for the HTTP client library's HttpClient under its shrunk name: c executes a request
 * and returns the response once its status line has arrived.
 */
package r7;

import java.io.IOException;

public interface i_2 {

    p7.s_2 c(u7.n_2 request) throws IOException;
}
