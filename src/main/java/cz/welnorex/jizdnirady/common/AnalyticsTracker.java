/*
 * Sends analytics events and screen views to Firebase Analytics and writes each one to the debug
 * log. Every sendEvent and sendScreenView overload, and every log, track and alias method, ends in
 * one of two methods that build a Bundle holding only the screen name. The FirebaseAnalytics
 * instance is created lazily on first use and shared by all calls. When a feature flag and the
 * analytics setting in the common database are both on, each report is also shown as a short
 * Toast.
 */
package cz.welnorex.jizdnirady.common;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;

import app.util.FeatureFlags;
import app.util.Logger;

public class AnalyticsTracker {
    /**
     * Tag passed to Logger.logDebug for every message written here.
     */
    public static final String logTag = "a";

    public final Context context;
    /**
     * Volatile so that the double-checked locking in getAnalytics publishes a fully built instance
     * to other threads.
     */
    public volatile FirebaseAnalytics firebaseAnalytics;

    public AnalyticsTracker(Context context, AppComponent appComponent) {
        this.context = appComponent.getContext();
    }

    /**
     * Creates the instance on first call under a lock on this tracker, then returns the same
     * instance without locking.
     */
    public final FirebaseAnalytics getAnalytics() {
        if (firebaseAnalytics == null) {
            synchronized (this) {
                if (firebaseAnalytics == null) {
                    firebaseAnalytics = FirebaseAnalytics.getInstance(context);
                }
            }
        }
        return firebaseAnalytics;
    }

    /**
     * Odeslani udalosti do Firebase Analytics (kategorie, akce a hodnota se pouze loguji)
     *
     * @param optScreenName nazev obrazovky
     * @param optCategory   nazev kategorie
     * @param optAction     akce, kterou udalost definuje
     * @param optLabel      nazev odesilane udalosti
     * @param optValue      hodnota spojena s aktivitou
     */
    public void sendEvent(String optScreenName, String optCategory, String optAction, String optLabel, long optValue) {
        // All five arguments are logged, but only the screen name and label reach Firebase;
        // category, action and value go nowhere else.
        Logger.logDebug(logTag, "sendEvent: optScreenName: " + (optScreenName == null ? "null" : optScreenName) +
                ", category: " + optCategory + ", action: " + optAction +
                ", label:" + optLabel + ", value: " + optValue);

        // A debug aid: the Toast appears only when the feature flag and the stored analytics
        // setting are both enabled.
        if (context != null && FeatureFlags.isFeatureTwoEnabled() && AppComponent.getInstance().getCommonDb().isAnalyticsEnabled()) {
            Toast.makeText(context, "Analytics: " + optLabel + ", params: " + optScreenName, Toast.LENGTH_SHORT).show();
        }

        Bundle bundle = new Bundle();
        bundle.putString("screen_name", optScreenName);
        // The label becomes the Firebase event name. For example, sendEvent("Home", "ui", "click",
        // "search_tap", 0) logs event "search_tap" with screen_name "Home".
        getAnalytics().logEvent(optLabel, bundle);
    }

    /**
     * Odeslani dat o prohlizene obrazovce
     */
    public void sendScreenView(Activity activity, String screenName) {
        // If either argument is null, the call does nothing: no log line, no Toast, no event.
        if (activity != null && screenName != null) {
            Logger.logDebug(logTag, "sendEvent: optScreenName: " + screenName);

            if (FeatureFlags.isFeatureTwoEnabled() && AppComponent.getInstance().getCommonDb().isAnalyticsEnabled()) {
                Toast.makeText(activity, "Analytics: screen_name, params: " + screenName, Toast.LENGTH_SHORT).show();
            }

            Bundle bundle = new Bundle();
            bundle.putString("screen_name", screenName);
            // Reported as the standard SCREEN_VIEW event, with the screen name as its only
            // parameter.
            getAnalytics().logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
        }
    }

    /** Event and screen reports under the names the screens call them by. */
    public void sendEvent(String screenName, String category, String action, String label) {
        // Short form with the value fixed at 0; the value is only logged in any case.
        sendEvent(screenName, category, action, label, 0L);
    }

    /**
     * Same as the four-argument sendEvent.
     */
    public void logEvent(String screenName, String category, String action, String label) {
        sendEvent(screenName, category, action, label, 0L);
    }

    /**
     * Passes the value through unchanged to sendEvent.
     */
    public void logEvent(String screenName, String category, String action, String label, long value) {
        sendEvent(screenName, category, action, label, value);
    }

    /**
     * Same as the four-argument sendEvent.
     */
    public void trackEvent(String screenName, String category, String action, String label) {
        sendEvent(screenName, category, action, label, 0L);
    }

    public void trackEvent(String screenName, String category, String action, String label, long value) {
        sendEvent(screenName, category, action, label, value);
    }

    /**
     * log, logScreen and trackScreen all just call sendScreenView.
     */
    public void log(Activity activity, String screenName) {
        sendScreenView(activity, screenName);
    }

    public void logScreen(Activity activity, String screenName) {
        sendScreenView(activity, screenName);
    }

    public void trackScreen(Activity activity, String screenName) {
        sendScreenView(activity, screenName);
    }
}
