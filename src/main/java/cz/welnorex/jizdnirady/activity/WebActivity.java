/*
 * Shows a web page in a WebView, loading the URL when one is given and otherwise the given HTML.
 * The extras also set the title, the zoom controls and the analytics screen name. Subclasses such
 * as TicketSupportActivity reuse createIntent and then retarget it with setClass.
 */
package cz.welnorex.jizdnirady.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cz.welnorex.jizdnirady.R;
import cz.welnorex.jizdnirady.activity.base.BaseActivityWithActionBar;

/**
 * A web page inside the app: the page at url, or the given html when there is no url.
 */
public class WebActivity extends BaseActivityWithActionBar {

    private static final String EXTRA_URL = "url";
    private static final String EXTRA_TITLE = "title";
    private static final String EXTRA_ZOOM = "zoom";
    private static final String EXTRA_HTML = "html";
    private static final String EXTRA_SCREEN_NAME = "screenName";

    public WebView webView;

    /**
     * zoom turns on the page's zoom controls; screenName names the screen for analytics.
     */
    public static Intent createIntent(Context context, String url, String title, boolean zoom, String html, String screenName) {
        return new Intent(context, WebActivity.class)
                .putExtra(EXTRA_URL, url)
                .putExtra(EXTRA_TITLE, title)
                .putExtra(EXTRA_ZOOM, zoom)
                .putExtra(EXTRA_HTML, html)
                .putExtra(EXTRA_SCREEN_NAME, screenName);
    }

    /**
     * newIntent and f1 only pass the same arguments on to createIntent.
     */
    public static Intent newIntent(Context context, String url, String title, boolean zoom, String html, String screenName) {
        return createIntent(context, url, title, zoom, html, screenName);
    }

    public static Intent f1(Context context, String url, String title, boolean zoom, String html, String screenName) {
        return createIntent(context, url, title, zoom, html, screenName);
    }

    @Override
    public String getScreenName() {
        String screenName = getIntent().getStringExtra(EXTRA_SCREEN_NAME);
        // Without a screen name extra, the screen reports itself as Web.
        return screenName != null ? screenName : "Web";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_activity);
        setUpEnabled(true);
        setTitle(getIntent().getStringExtra(EXTRA_TITLE));

        webView = findViewById(R.id.web_view);
        // A plain WebViewClient makes followed links load inside this WebView instead of being
        // handed to another app.
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setBuiltInZoomControls(getIntent().getBooleanExtra(EXTRA_ZOOM, false));
        String url = getIntent().getStringExtra(EXTRA_URL);
        // A non-empty URL wins over html. With neither, an empty page loads, because null html
        // becomes an empty string.
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        } else {
            String html = getIntent().getStringExtra(EXTRA_HTML);
            // With a null base URL the document loads as about:blank, so relative links in the
            // HTML have no base to resolve against.
            webView.loadDataWithBaseURL(null, html != null ? html : "", "text/html", "UTF-8", null);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up finishes the screen here directly; the base class would call onBackPressed, and only
        // when isUpShown.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
