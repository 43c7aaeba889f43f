/* Stand-in for the Gemius AdOcean MRAID expand callbacks. */
package com.gemius.sdk.adocean.internal.mraid.expand;

public interface ExpandListener {
    void onCloseButtonClick();

    void onExpandError(ExpandException expandException);

    void onExpandSuccess();
}
