package cz.welnorex.jizdnirady.activity;

import android.view.View;

import cz.welnorex.jizdnirady.R;

/**
 * The links of the about screen: 0 the tariff, 1 the maker (string array about_links), 2 to 4 the
 * follow-us buttons (string array social_links).
 */
public class AboutLinkClickListener implements View.OnClickListener {

    public final AboutActivity activity;
    public final int id;

    public AboutLinkClickListener(AboutActivity activity, int id) {
        this.activity = activity;
        this.id = id;
    }

    @Override
    public void onClick(View v) {
        if (id < 2) {
            activity.openUrl(activity.getResources().getStringArray(R.array.about_links)[id]);
        } else {
            activity.openUrl(activity.getResources().getStringArray(R.array.social_links)[id - 2]);
        }
    }
}
