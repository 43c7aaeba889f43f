/*
 * Stand-in for the Google Mobile Ads SDK's banner view (play-services-ads is not served). No ad
 * network is asked: loadAd shows a plain placeholder banner of the view's size, labelled "Ad",
 * and reports it loaded to the AdListener.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public abstract class BaseAdView extends FrameLayout {
    private AdSize adSize;
    private String adUnitId;
    private AdListener adListener;

    protected BaseAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public AdListener getAdListener() {
        return adListener;
    }

    public void loadAd(AdRequest request) {
        removeAllViews();
        TextView banner = new TextView(getContext());
        banner.setText(adSize == null ? "Ad" : "Ad " + adSize.getWidth() + "x" + adSize.getHeight());
        banner.setGravity(Gravity.CENTER);
        banner.setTextColor(Color.rgb(0x42, 0x42, 0x42));
        banner.setBackgroundColor(Color.rgb(0xE0, 0xE0, 0xE0));
        addView(banner, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        post(() -> {
            if (adListener != null) {
                adListener.onAdLoaded();
            }
        });
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        adListener = null;
        removeAllViews();
    }
}
