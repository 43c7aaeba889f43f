/* Stand-in for the consent SDK's FormError (UMP, shrunk name): a() = error code (2 internet, 4 timeout). */
package p5;

public final class e {

    private final int code;
    private final String message;

    public e(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int a() {
        return code;
    }

    public String b() {
        return message;
    }
}
