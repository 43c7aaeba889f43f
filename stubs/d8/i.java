/*
 * Stand-in for the HTTP client library's CloseableHttpClient under its shrunk name, executing
 * requests over java.net.HttpURLConnection: the request's method, headers and body entity go out,
 * with the configured connect and read timeouts and, for https, the configured SSL socket factory.
 * The connection is handed to the request, so aborting the request disconnects it.
 */
package d8;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

public class i implements r7.i_2 {

    private final e8.a_2 config;
    private final r8.f sslSocketFactory;

    public i(e8.a_2 config, r8.f sslSocketFactory) {
        this.config = config;
        this.sslSocketFactory = sslSocketFactory;
    }

    @Override
    public p7.s_2 c(u7.n_2 request) throws IOException {
        u7.l_2 req = (u7.l_2) request;
        if (req.isAborted()) {
            throw new InterruptedIOException("request aborted");
        }
        HttpURLConnection connection = (HttpURLConnection) req.v0().toURL().openConnection();
        req.setConnection(connection);
        if (connection instanceof HttpsURLConnection && sslSocketFactory != null) {
            SSLSocketFactory factory = sslSocketFactory.getSocketFactory();
            if (factory != null) {
                ((HttpsURLConnection) connection).setSSLSocketFactory(factory);
            }
        }
        if (config != null) {
            connection.setConnectTimeout(config.connectTimeout);
            connection.setReadTimeout(config.socketTimeout);
        }
        connection.setRequestMethod(req.getMethod());
        for (p7.e header : req.getAllHeaders()) {
            connection.addRequestProperty(header.getName(), header.getValue());
        }
        p7.k_2 entity = req instanceof g8.f ? ((g8.f) req).getEntity() : null;
        if (entity != null) {
            if (entity.getContentType() != null) {
                connection.setRequestProperty("Content-Type", entity.getContentType().getValue());
            }
            connection.setDoOutput(true);
            try (InputStream in = entity.i(); OutputStream out = connection.getOutputStream()) {
                byte[] buffer = new byte[1024];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
            }
        }
        return new p7.s_2(connection);
    }
}
