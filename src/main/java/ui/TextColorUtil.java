package ui;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.webkit.WebView;

import com.google.android.gms.ads.AdView;

import app.util2.ViewUtils;
import cz.welnorex.jizdnirady.activity.base.BaseActivity;

/**
 * Static helpers of the screens: the banner ad's life cycle, the keyboard of a form's fields.
 */
public class TextColorUtil {

    /** Readies the banner ad of a screen; it is loaded on resume. */
    public static void setupAd(AdView adView, BaseActivity activity) {
        if (adView != null) {
            adView.setVisibility(android.view.View.VISIBLE);
        }
    }

    /**
     * Drops the pages that web views cached (help and other pages in the old language), before
     * the app starts again in a changed language or theme.
     */
    public static void applyToWebView(android.webkit.WebView webView, Context context) {
        webView.clearCache(true);
        webView.destroy();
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

    /** Moves the focus to a form field, e.g. the one an error is about, and shows the keyboard. */
    public static void focusField(View field, Activity activity) {
        ViewUtils.showKeyboard(field, activity);
    }

    public static void hideKeyboard(Activity activity, View view) {
        ViewUtils.hideKeyboard(view, activity);
    }

    /** Web views' timers run for all of them in the process: resumes them, e.g. after a sign-in screen. */
    public static void initWebView(WebView webView, Context context) {
        webView.resumeTimers();
    }
}
