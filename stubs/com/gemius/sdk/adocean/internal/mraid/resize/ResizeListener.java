/* Stand-in for the Gemius AdOcean MRAID resize callbacks. */
package com.gemius.sdk.adocean.internal.mraid.resize;

public interface ResizeListener {
    void onCloseButtonClick();

    void onResizeError(ResizeException resizeException);

    void onResizeSuccess();
}
