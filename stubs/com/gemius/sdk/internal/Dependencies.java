/* Stand-in for the Gemius SDK's dependency holder: the SDK's own SharedPreferences file. */
package com.gemius.sdk.internal;

import android.content.Context;
import android.content.SharedPreferences;

public final class Dependencies {
    private final Context context;

    private Dependencies(Context context) {
        this.context = context.getApplicationContext();
    }

    public static Dependencies init(Context context) {
        return new Dependencies(context);
    }

    public SharedPreferences getGemiusSharedPreferences() {
        return context.getSharedPreferences("gemius_sdk", Context.MODE_PRIVATE);
    }
}
