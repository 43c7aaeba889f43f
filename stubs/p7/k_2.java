/*
 * Stand-in for the HTTP client library's HttpEntity under its shrunk name: i() is the content
 * stream, e() the length (-1 when unknown), j() the Content-Encoding header (null when absent).
 */
package p7;

import java.io.IOException;
import java.io.InputStream;

public interface k_2 {

    InputStream i() throws IOException;

    long e();

    e j();

    e getContentType();
}
