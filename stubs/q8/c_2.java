/*
 * Stand-in for the HTTP client library's PlainConnectionSocketFactory under its shrunk name: a()
 * gives the shared instance (plain sockets need no setup here).
 */
package q8;

public class c_2 {

    private static final c_2 INSTANCE = new c_2();

    public static c_2 a() {
        return INSTANCE;
    }
}
