/* Stand-in for the Gemius SDK's internal log: android.util.Log under one tag, verbose and debug only while Config enables logging. */
package com.gemius.sdk.internal.log;

import android.util.Log;

import com.gemius.sdk.Config;

public final class SDKLog {
    private static final String TAG = "GemiusSDK";

    private SDKLog() {
    }

    public static void v(String message) {
        v(TAG, message);
    }

    public static void v(String tag, String message) {
        if (Config.isLoggingEnabled()) {
            Log.v(TAG, tag + ": " + message);
        }
    }

    public static void d(String tag, String message) {
        if (Config.isLoggingEnabled()) {
            Log.d(TAG, tag + ": " + message);
        }
    }

    public static void e(String tag, String message) {
        Log.e(TAG, tag + ": " + message);
    }

    public static void e(String tag, String message, Throwable throwable) {
        Log.e(TAG, tag + ": " + message, throwable);
    }
}
