/*
 * Stand-in for the HTTP client library's RegistryBuilder under its shrunk name: b() creates it,
 * c registers a socket factory for a scheme.
 */
package l8;

import java.util.HashMap;
import java.util.Map;

public class e {

    private final Map<String, Object> factories = new HashMap<>();

    public static e b() {
        return new e();
    }

    public e c(String scheme, Object socketFactory) {
        factories.put(scheme, socketFactory);
        return this;
    }
}
