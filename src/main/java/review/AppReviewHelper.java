package review;

import android.app.Activity;

import app.util.Logger;

/**
 * Asks for a store review. There is no store review service here: the request is only logged.
 */
public class AppReviewHelper {

    public static void requestReview(Activity activity, String screenName, String tag) {
        if (activity != null) {
            Logger.debug(tag, "review requested on " + screenName);
        }
    }
}
