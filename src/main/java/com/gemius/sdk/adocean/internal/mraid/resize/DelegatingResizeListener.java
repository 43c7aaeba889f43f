/*
 * Passes each resize callback straight to an optional wrapped ResizeListener. When the delegate
 * given to the constructor is null, every callback becomes a no-op, so callers need no null checks
 * of their own.
 */
package com.gemius.sdk.adocean.internal.mraid.resize;

import androidx.annotation.Nullable;

public class DelegatingResizeListener implements ResizeListener {

    /**
     * Set once in the constructor and checked again in each method.
     */
    @Nullable
    private final ResizeListener delegate;

    public DelegatingResizeListener(@Nullable ResizeListener delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onCloseButtonClick() {
        if (delegate != null) {
            delegate.onCloseButtonClick();
        }
    }

    @Override
    public void onResizeError(ResizeException resizeException) {
        if (delegate != null) {
            delegate.onResizeError(resizeException);
        }
    }

    @Override
    public void onResizeSuccess() {
        if (delegate != null) {
            delegate.onResizeSuccess();
        }
    }
}
