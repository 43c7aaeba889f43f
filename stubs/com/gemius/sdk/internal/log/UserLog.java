/* Stand-in for the Gemius SDK's log of the app developer's mistakes: android.util.Log. */
package com.gemius.sdk.internal.log;

import android.util.Log;

public final class UserLog {
    private UserLog() {
    }

    public static void e(String tag, String message) {
        Log.e("GemiusSDK", tag + ": " + message);
    }
}
