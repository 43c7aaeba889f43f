package util;

import android.app.Activity;

import cz.welnorex.jizdnirady.activity.MainActivity;

/** The way out of the purchase: the main screen on top, the purchase screens closed. */
public final class NetworkUtils {
    private NetworkUtils() {
    }

    public static void navigateHome(Activity activity, Activity current) {
        activity.startActivity(MainActivity.createIntent(activity, 0).addFlags(android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP | android.content.Intent.FLAG_ACTIVITY_SINGLE_TOP));
        current.finish();
    }
}
