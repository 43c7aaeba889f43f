/*
 * Stand-in for the 3-D Secure SDK (com.albedor.threeds), whose engine and server side cannot be had:
 * the SDK's single service. It keeps the configuration and hands out transactions of the stand-in engine.
 */
package com.albedor.threeds.sdk;

import com.albedor.threeds.sdk.api.ThreeDS2Service;
import com.albedor.threeds.sdk.api.configparameters.builder.ConfigurationBuilder;
import com.albedor.threeds.sdk.api.exceptions.SDKAlreadyInitializedException;
import com.albedor.threeds.sdk.api.exceptions.SDKNotInitializedException;
import com.albedor.threeds.sdk.api.transaction.StandInTransaction;
import com.albedor.threeds.sdk.api.transaction.Transaction;

import android.content.Context;

import java.util.Map;

public final class ThreeDS2ServiceInstance implements ThreeDS2Service {
    private static final ThreeDS2ServiceInstance INSTANCE = new ThreeDS2ServiceInstance();

    private ConfigurationBuilder.ConfigParameters config;

    private ThreeDS2ServiceInstance() {
    }

    public static ThreeDS2Service get() {
        return INSTANCE;
    }

    @Override
    public synchronized void initialize(Context context, ConfigurationBuilder.ConfigParameters configParameters, String locale,
                                        Map<String, Object> uiCustomization, InitializationCallback callback) {
        if (config != null) {
            throw new SDKAlreadyInitializedException("already initialized");
        }
        config = configParameters;
        if (callback != null) {
            callback.onCompleted();
        }
    }

    @Override
    public synchronized Transaction createTransaction(String directoryServerId, String messageVersion) {
        if (config == null) {
            throw new SDKNotInitializedException("not initialized");
        }
        return new StandInTransaction(directoryServerId, messageVersion);
    }

    @Override
    public synchronized void cleanup(Context context) {
        config = null;
    }
}
