/* Stand-in for the Google Mobile Ads SDK's AdRequest: carries nothing, no network is asked. */
package com.google.android.gms.ads;

public class AdRequest {
    protected AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
