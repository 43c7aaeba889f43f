/*
 * Stand-in for the 3-D Secure SDK (com.albedor.threeds), whose engine and server side cannot be had:
 * a card scheme with the certificates of its directory server.
 */
package com.albedor.threeds.sdk.api.configparameters.builder;

import android.content.res.AssetManager;

import com.albedor.threeds.sdk.api.exceptions.InvalidInputException;

import java.io.IOException;
import java.io.InputStream;

public final class SchemeConfiguration {
    public final String name;
    public final String encryptionCertificate;
    public final String rootCertificate;

    private SchemeConfiguration(Builder builder) {
        name = builder.name;
        encryptionCertificate = builder.encryptionCertificate;
        rootCertificate = builder.rootCertificate;
    }

    public static Builder visaSchemeConfiguration() {
        return new Builder("visa");
    }

    public static Builder mastercardSchemeConfiguration() {
        return new Builder("mastercard");
    }

    public static final class Builder {
        private final String name;
        private String encryptionCertificate;
        private String rootCertificate;

        Builder(String name) {
            this.name = name;
        }

        public Builder encryptionPublicKeyFromAssetCertificate(AssetManager assets, String file) {
            encryptionCertificate = read(assets, file);
            return this;
        }

        public Builder rootPublicKeyFromAssetCertificate(AssetManager assets, String file) {
            rootCertificate = read(assets, file);
            return this;
        }

        public SchemeConfiguration build() {
            return new SchemeConfiguration(this);
        }

        private static String read(AssetManager assets, String file) {
            try (InputStream in = assets.open(file)) {
                return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.US_ASCII);
            } catch (IOException e) {
                throw new InvalidInputException("certificate " + file + ": " + e.getMessage());
            }
        }
    }
}
