package cz.welnorex.jizdnirady.activity;

import android.view.View;

import cz.welnorex.jizdnirady.R;

/**
 * The follow-us buttons of the support screen: 0 Instagram, 1 Facebook, 2 YouTube, opened at the
 * addresses of the string array social_links in that order.
 */
public class SocialLinkListener implements View.OnClickListener {

    public final SupportActivity activity;
    public final int id;

    public SocialLinkListener(SupportActivity activity, int id) {
        this.activity = activity;
        this.id = id;
    }

    @Override
    public void onClick(View v) {
        activity.openExternalUrl(activity.getResources().getStringArray(R.array.social_links)[id]);
    }
}
