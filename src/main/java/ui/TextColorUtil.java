package ui;

import android.content.Context;

import com.google.android.gms.ads.AdView;

import app.util2.ViewUtils;
import cz.welnorex.jizdnirady.activity.base.BaseActivity;

/**
 * Static helpers of the screens: the banner ad's life cycle.
 */
public class TextColorUtil {

    /** Readies the banner ad of a screen; it is loaded on resume. */
    public static void setupAd(AdView adView, BaseActivity activity) {
        if (adView != null) {
            adView.setVisibility(android.view.View.VISIBLE);
        }
    }

    public static void pauseAd(AdView adView, Context context) {
        if (adView != null) {
            ViewUtils.pauseAdsDelayed(adView, context);
        }
    }

    public static void resumeAd(AdView adView, Context context) {
        if (adView != null) {
            ViewUtils.resumeAds(adView, context);
        }
    }
}
