/*
 * Stand-in for the 3-D Secure SDK (com.albedor.threeds), whose engine and server side cannot be had:
 * the service interface the app calls.
 */
package com.albedor.threeds.sdk.api;

import android.content.Context;

import com.albedor.threeds.sdk.api.configparameters.builder.ConfigurationBuilder;
import com.albedor.threeds.sdk.api.transaction.Transaction;

import java.util.Map;

public interface ThreeDS2Service {
    void initialize(Context context, ConfigurationBuilder.ConfigParameters configParameters, String locale, Map<String, Object> uiCustomization,
                    InitializationCallback callback);

    Transaction createTransaction(String directoryServerId, String messageVersion);

    void cleanup(Context context);

    interface InitializationCallback {
        void onCompleted();

        void onError(Exception e);
    }
}
