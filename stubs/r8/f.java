/*
 * Stand-in for the HTTP client library's SSLConnectionSocketFactory under its shrunk name: the
 * SSL context whose socket factory the client gives its https connections (the platform default
 * when the context is null).
 */
package r8;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

public class f {

    private final SSLContext sslContext;

    public f(SSLContext sslContext) {
        this.sslContext = sslContext;
    }

    public SSLSocketFactory getSocketFactory() {
        return sslContext != null ? sslContext.getSocketFactory() : null;
    }
}
