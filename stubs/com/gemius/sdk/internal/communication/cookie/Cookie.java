/* Stand-in for the Gemius SDK's cookie: a name and a value. */
package com.gemius.sdk.internal.communication.cookie;

public final class Cookie {
    private final String name;
    private final String value;

    public Cookie(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
