/*
 * Support and contacts screen: sets up its toolbar and wires three contact rows and three social
 * buttons to click listeners, hiding the social row when LayoutUtils.shouldHideSocialLinks says
 * so. openExternalUrl opens a link in an app that handles ACTION_VIEW and reports a generic error
 * when that fails.
 */
package cz.welnorex.jizdnirady.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import cz.welnorex.jizdnirady.R;
import cz.welnorex.jizdnirady.activity.base.BaseActivity2;
import cz.welnorex.jizdnirady.view.SwipeRefreshLayout;
import app.util.Logger;
import layout.LayoutUtils;

public class SupportActivity extends BaseActivity2 {

    public static Intent createIntent(Context context) {
        return new Intent(context, SupportActivity.class);
    }

    @Override
    public final String getScreenName() {
        return "SupportAndContacts";
    }

    @Override
    public final boolean isDrawerEnabled() {
        return false;
    }

    /**
     * Any exception, including having no app to handle the link, is logged with the URL and shown
     * as a toast with duration 0, the value of Toast.LENGTH_SHORT.
     */
    public final void openExternalUrl(String url) {
        try {
            startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
        } catch (Exception e) {
            Logger.error("SupportActivity", "Failed to open external URL: ".concat(url), e);
            makeToast(this, getString(R.string.err_unknown_error), 0).show();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.support_activity);
        setTitle(getResources().getString(R.string.title_support));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        SwipeRefreshLayout swipeRefreshLayout = findViewById(R.id.swipe_refresh_layout);
        View ticketSupportBtn = findViewById(R.id.root_ticket_support);
        View writeToUsBtn = findViewById(R.id.root_write_to_us);
        View rateUsBtn = findViewById(R.id.root_rate_us);
        View socNetworksLL = findViewById(R.id.ll_follow_us);
        View instagramBtn = findViewById(R.id.btn_instagram);
        View facebookBtn = findViewById(R.id.btn_facebook);
        View youtubeBtn = findViewById(R.id.btn_youtube);

        // The pull-down gesture is switched off before the base class configures the layout.
        swipeRefreshLayout.setEnabled(false);
        configureSwipeRefresh(swipeRefreshLayout);

        ticketSupportBtn.setOnClickListener(new ActivityLinkListener(this, 0));
        writeToUsBtn.setOnClickListener(new ActivityLinkListener(this, 1));
        rateUsBtn.setOnClickListener(new ActivityLinkListener(this, 2));

        // The social buttons get listeners even when their row is hidden; they simply cannot be
        // reached then.
        socNetworksLL.setVisibility(LayoutUtils.shouldHideSocialLinks(this) ? View.GONE : View.VISIBLE);
        instagramBtn.setOnClickListener(new SocialLinkListener(this, 0));
        facebookBtn.setOnClickListener(new SocialLinkListener(this, 1));
        youtubeBtn.setOnClickListener(new SocialLinkListener(this, 2));
    }

}
