/* Stand-in for the Google Mobile Ads SDK's AdListener: callbacks the stand-in views fire. */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }
}
