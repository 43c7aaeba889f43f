/*
 * Wraps an OkHttp HttpLoggingInterceptor and sets its level from Config.isLoggingEnabled before
 * each request is passed on. A change to SDK logging therefore takes effect on the next request
 * without rebuilding the client.
 */
package com.gemius.sdk.internal.communication.api;

import androidx.annotation.NonNull;

import com.gemius.sdk.Config;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

public class GemiusHttpLoggingInterceptor implements Interceptor {

    private final HttpLoggingInterceptor delegate;

    public GemiusHttpLoggingInterceptor(HttpLoggingInterceptor delegate) {
        this.delegate = delegate;
    }

    @NonNull
    @Override
    public Response intercept(@NonNull Interceptor.Chain chain) throws IOException {
        if (Config.isLoggingEnabled()) {
            // BODY logs headers and full bodies; NONE logs nothing.
            delegate.setLevel(HttpLoggingInterceptor.Level.BODY);

        } else {
            delegate.setLevel(HttpLoggingInterceptor.Level.NONE);
        }
        return delegate.intercept(chain);
    }
}
