package com.gemius.sdk.internal.communication.api;

import androidx.annotation.NonNull;

import com.gemius.sdk.Config;

import fb.b0_2;
import fb.i0_2;

public class GemiusHttpLoggingInterceptor implements b0_2 {

    private final wb.a_2 delegate;

    public GemiusHttpLoggingInterceptor(wb.a_2 delegate) {
        this.delegate = delegate;
    }

    /**
     * The delegate's level is set on every request, so a change to Config.isLoggingEnabled()
     * applies to the next request without rebuilding anything.
     */
    @NonNull
    @Override
    public i0_2 intercept(@NonNull b0_2.a_2 chain) {
        if (Config.isLoggingEnabled()) {
            delegate.e(wb.a_2.b_2.BODY);

        } else {
            delegate.e(wb.a_2.b_2.NONE);
        }
        return delegate.intercept(chain);
    }
}
