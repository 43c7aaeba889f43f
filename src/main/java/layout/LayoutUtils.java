package layout;

import android.content.Context;
import android.text.TextUtils;

import cz.welnorex.jizdnirady.R;
import cz.welnorex.jizdnirady.common.CommonApplication;

/**
 * Static questions the screens ask about what to lay out.
 */
public class LayoutUtils {

    /** Ads are shown until a bought ads-off period is stored (CommonDb.setAdsOffUntil). */
    public static boolean shouldShowAds(Context context) {
        return CommonApplication.getInstance().getCommonDb().isAdsEnabled();
    }

    /** The follow-us buttons need the addresses of the pages (string array social_links). */
    public static boolean shouldHideSocialLinks(Context context) {
        for (String link : context.getResources().getStringArray(R.array.social_links)) {
            if (TextUtils.isEmpty(link)) {
                return true;
            }
        }
        return false;
    }

    public static boolean shouldHideFollowUs(Context context) {
        return shouldHideSocialLinks(context);
    }

    /**
     * Journey emissions are computed by the journey detail for every connection (EmissionsCalculator);
     * whether they show is the Settings row's flag and the language.
     */
    public static boolean isGymEmissionsAvailable(Context context) {
        return true;
    }
}
