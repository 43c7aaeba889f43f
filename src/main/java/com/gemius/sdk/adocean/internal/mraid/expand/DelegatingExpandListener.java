/*
 * Forwards the close-button, expand-error and expand-success callbacks to an optional wrapped
 * ExpandListener, so callers can always hold a non-null listener.
 */
package com.gemius.sdk.adocean.internal.mraid.expand;

import androidx.annotation.Nullable;

public class DelegatingExpandListener implements ExpandListener {

    /**
     * Null when constructed without a listener; each method checks it and then does nothing, so no
     * callback fails for lack of a delegate.
     */
    private final ExpandListener delegate;

    public DelegatingExpandListener(@Nullable ExpandListener delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onCloseButtonClick() {
        if (delegate != null) {
            delegate.onCloseButtonClick();
        }
    }

    @Override
    public void onExpandError(ExpandException expandException) {
        if (delegate != null) {
            delegate.onExpandError(expandException);
        }
    }

    @Override
    public void onExpandSuccess() {
        if (delegate != null) {
            delegate.onExpandSuccess();
        }
    }
}
