/*
 * Stand-in for the 3-D Secure SDK (com.albedor.threeds), whose engine and server side cannot be had:
 * the configuration of the service (API key and card schemes).
 */
package com.albedor.threeds.sdk.api.configparameters.builder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ConfigurationBuilder {
    private String apiKey;
    private final List<SchemeConfiguration> schemes = new ArrayList<>();

    public ConfigurationBuilder apiKey(String apiKey) {
        this.apiKey = apiKey;
        return this;
    }

    public ConfigurationBuilder configureScheme(SchemeConfiguration scheme) {
        schemes.add(scheme);
        return this;
    }

    public ConfigParameters build() {
        return new ConfigParameters(apiKey, schemes);
    }

    public static final class ConfigParameters {
        public final String apiKey;
        public final List<SchemeConfiguration> schemes;

        ConfigParameters(String apiKey, List<SchemeConfiguration> schemes) {
            this.apiKey = apiKey;
            this.schemes = Collections.unmodifiableList(new ArrayList<>(schemes));
        }
    }
}
