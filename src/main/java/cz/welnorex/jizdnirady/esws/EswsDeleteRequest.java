/*
 * Wraps a URL string as a request object whose method reports DELETE.
 */
package cz.welnorex.jizdnirady.esws;

import g8.f;

import java.net.URI;

public class EswsDeleteRequest extends f {
    /**
     * URI.create throws IllegalArgumentException when the given string is not a valid URI.
     */
    public EswsDeleteRequest(String url) {
        super();
        // sets the request URI
        h(URI.create(url));
    }

    @Override
    public String getMethod() { return "DELETE"; }
}
