/*
 * Stand-in for the HTTP client library's Header, kept under its shrunk name (the library as
 * shrunk into the app is not served). getValue gives the header's value.
 */
package p7;

public interface e {

    String getName();

    String getValue();
}
