/*
 * Shows an HTML text passed in the intent, rendered with CustomHtml into a TextView under the
 * given title. When a URL is passed too, a button opens that URL in WebActivity.
 */
package cz.welnorex.jizdnirady.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import cz.welnorex.jizdnirady.R;
import cz.welnorex.jizdnirady.activity.base.BaseActivityWithActionBar;
import cz.welnorex.jizdnirady.style.CustomHtml;

/**
 * A text given by the app (a restriction's full HTML section), with a button that opens its web
 * page in WebActivity when there is one.
 */
public class WebLocalActivity extends BaseActivityWithActionBar {

    private static final String EXTRA_TITLE = "title";
    private static final String EXTRA_HTML = "html";
    private static final String EXTRA_URL = "url";
    private static final String EXTRA_BUTTON = "button";
    private static final String EXTRA_SCREEN_NAME = "screenName";

    /**
     * buttonText labels the open-web button and matters only when url is non-empty, and screenName
     * names the screen for analytics.
     */
    public static Intent createIntent(Context context, String title, String html, String url, String buttonText, String screenName) {
        return new Intent(context, WebLocalActivity.class)
                .putExtra(EXTRA_TITLE, title)
                .putExtra(EXTRA_HTML, html)
                .putExtra(EXTRA_URL, url)
                .putExtra(EXTRA_BUTTON, buttonText)
                .putExtra(EXTRA_SCREEN_NAME, screenName);
    }

    public static Intent newIntent(Context context, String title, String html, String url, String buttonText, String screenName) {
        return createIntent(context, title, html, url, buttonText, screenName);
    }

    @Override
    public String getScreenName() {
        String screenName = getIntent().getStringExtra(EXTRA_SCREEN_NAME);
        // Falls back to WebLocal when no screen name extra was given.
        return screenName != null ? screenName : "WebLocal";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_local_activity);
        setUpEnabled(true);
        // title is final because the button's click lambda captures it for the web page.
        final String title = getIntent().getStringExtra(EXTRA_TITLE);
        setTitle(title);

        String html = getIntent().getStringExtra(EXTRA_HTML);
        ((TextView) findViewById(R.id.txt_content)).setText(CustomHtml.fromHtml(this, html != null ? html : ""));

        final String url = getIntent().getStringExtra(EXTRA_URL);
        TextView button = findViewById(R.id.btn_open_web);
        // A null or empty url hides the button, which leaves the button text unused.
        if (TextUtils.isEmpty(url)) {
            button.setVisibility(View.GONE);
        } else {
            button.setText(getIntent().getStringExtra(EXTRA_BUTTON));
            // The web page gets this screen's title and screen name, with no zoom controls and no
            // html fallback.
            button.setOnClickListener(v -> startActivity(WebActivity.createIntent(this, url, title, false, null, getScreenName())));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up finishes this screen directly and skips the base class's onBackPressed path.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
