/* Stand-in for the Google Mobile Ads SDK's NativeAdView: a frame that keeps its asset views and ad. */
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public final class NativeAdView extends FrameLayout {
    private View headlineView;
    private View iconView;
    private NativeAd nativeAd;

    public NativeAdView(Context context) {
        super(context);
    }

    public NativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public View getHeadlineView() {
        return headlineView;
    }

    public void setHeadlineView(View view) {
        headlineView = view;
    }

    public View getIconView() {
        return iconView;
    }

    public void setIconView(View view) {
        iconView = view;
    }

    /**
     * Only stores the ad; the SDK's view also starts click and impression tracking.
     */
    public void setNativeAd(NativeAd ad) {
        nativeAd = ad;
    }
}
