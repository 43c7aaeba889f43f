/*
 * Stand-in for the HTTP client library's CharArrayBuffer under its shrunk name: f appends chars.
 */
package k9;

public class d_2 {

    private final StringBuilder buffer;

    public d_2(int capacity) {
        buffer = new StringBuilder(capacity);
    }

    public void f(char[] chars, int off, int len) {
        buffer.append(chars, off, len);
    }

    @Override
    public String toString() {
        return buffer.toString();
    }
}
