/*
 * Stand-in for the HTTP client library's DefaultHttpClient under its shrunk name: a client with
 * the platform's default timeouts and SSL setup.
 */
package y8;

public class j_2 extends d8.i {

    public j_2() {
        super(null, null);
    }
}
