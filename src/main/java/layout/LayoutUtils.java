package layout;

import android.content.Context;

import cz.welnorex.jizdnirady.common.CommonApplication;

/**
 * Static questions the screens ask about what to lay out.
 */
public class LayoutUtils {

    /** Ads are shown until an ads-off purchase is stored. */
    public static boolean shouldShowAds(Context context) {
        final CommonApplication app = CommonApplication.getInstance();
        return app.purchaseList == null || app.purchaseList.isEmpty();
    }
}
