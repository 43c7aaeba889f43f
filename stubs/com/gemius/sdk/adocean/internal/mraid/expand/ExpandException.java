/* Stand-in for the Gemius AdOcean MRAID expand failure. */
package com.gemius.sdk.adocean.internal.mraid.expand;

public class ExpandException extends Exception {
    public ExpandException(String message) {
        super(message);
    }
}
