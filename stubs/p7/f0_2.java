/*
 * Stand-in for the HTTP client library's StatusLine under its shrunk name: a() is the status code.
 */
package p7;

public class f0_2 {

    private final int code;
    private final String reason;

    public f0_2(int code, String reason) {
        this.code = code;
        this.reason = reason;
    }

    public int a() {
        return code;
    }

    @Override
    public String toString() {
        return "HTTP/1.1 " + code + (reason != null ? " " + reason : "");
    }
}
