package analytics;

import cz.welnorex.jizdnirady.common.CommonApplication;

/**
 * Screen events for the app's analytics (common.AnalyticsTracker), as the regional tickets
 * screen reports them: an event with a value, or a tap.
 */
public final class Analytics {

    private Analytics() {
    }

    public static void logEvent(String screenName, String panel, String category, String action, long value, String label) {
        CommonApplication.getInstance().getEngineHolder().sendEvent(screenName, category, action, label, value);
    }

    public static void logAction(String screenName, String panel, String category, String action, String label) {
        logEvent(screenName, panel, category, action, 0L, label);
    }
}
