/* Stand-in for the Gemius SDK's Config: logging is off. */
package com.gemius.sdk;

public final class Config {
    private Config() {
    }

    public static boolean isLoggingEnabled() {
        return false;
    }
}
