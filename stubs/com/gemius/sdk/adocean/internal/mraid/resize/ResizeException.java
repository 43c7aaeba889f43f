/* Stand-in for the Gemius AdOcean MRAID resize failure. */
package com.gemius.sdk.adocean.internal.mraid.resize;

public class ResizeException extends Exception {
    public ResizeException(String message) {
        super(message);
    }
}
