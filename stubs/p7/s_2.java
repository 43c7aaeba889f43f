/*
 * Stand-in for the HTTP client library's HttpResponse under its shrunk name, over an
 * HttpURLConnection whose status line has been read: H() is the status line, f() the body entity
 * (the error stream for codes of 400 and above), z0(name) the first header of that name.
 */
package p7;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

public class s_2 {

    private final HttpURLConnection connection;
    private final f0_2 statusLine;
    private final k_2 entity;

    public s_2(HttpURLConnection connection) throws IOException {
        this.connection = connection;
        this.statusLine = new f0_2(connection.getResponseCode(), connection.getResponseMessage());
        this.entity = new k_2() {
            @Override
            public InputStream i() throws IOException {
                InputStream in = statusLine.a() >= 400 ? s_2.this.connection.getErrorStream() : s_2.this.connection.getInputStream();
                return in != null ? in : new ByteArrayInputStream(new byte[0]);
            }

            @Override
            public long e() {
                return s_2.this.connection.getContentLengthLong();
            }

            @Override
            public e j() {
                return z0("Content-Encoding");
            }

            @Override
            public e getContentType() {
                return z0("Content-Type");
            }
        };
    }

    public f0_2 H() {
        return statusLine;
    }

    public k_2 f() {
        return entity;
    }

    public e z0(String name) {
        String value = connection.getHeaderField(name);
        return value != null ? new t8.b_2(name, value) : null;
    }
}
