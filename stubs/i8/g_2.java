/*
 * Stand-in for the HTTP client library's StringEntity under its shrunk name: text encoded in the
 * given charset, sent as text/plain unless a content type is set.
 */
package i8;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.Charset;

public class g_2 extends a_2 {

    private final byte[] content;

    public g_2(String text, String charset) {
        this.content = text.getBytes(Charset.forName(charset));
        h(new t8.b_2("Content-Type", "text/plain; charset=" + charset));
    }

    @Override
    public InputStream i() {
        return new ByteArrayInputStream(content);
    }

    @Override
    public long e() {
        return content.length;
    }
}
