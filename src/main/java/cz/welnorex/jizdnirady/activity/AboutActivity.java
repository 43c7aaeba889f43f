/*
 * Shows the about screen: app name, version with screen size, the install id and link buttons,
 * with the follow-us row hidden when LayoutUtils says so. A ValueAnimator scrolls the content down
 * and back in a loop as a hint that it scrolls. The hint starts from onCreate and onStart, and
 * stops on the first touch-down or in onStop. The shared animating flag tells the touch listener
 * whether to swallow that touch.
 */
package cz.welnorex.jizdnirady.activity;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import core.AppHolder;
import cz.welnorex.jizdnirady.R;
import cz.welnorex.jizdnirady.activity.base.BaseActivity2;
import layout.LayoutUtils;
import app.util.DeviceInfo;
import logging.LogUtils;

public class AboutActivity extends BaseActivity2 {

	public static final int DEFAULT_VALUE = 0;

	public ScrollView scrollView;
	public ValueAnimator animator;
	public boolean animating;

    public static Intent createIntent(Context context) {
        return new Intent(context, AboutActivity.class);
    }

    @Override
    public final String getScreenName() {
        return "About";
    }

	public final void openUrl(String url) {
		try {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		} catch (Exception e) {
			LogUtils.log("AboutActivity", "Failed to open external URL: ".concat(url), e);
			// Any failure to start the viewer, such as no app handling the URL, is logged and
			// shown as a long toast instead of crashing.
			makeText(this, R.string.err_unknown_error, Toast.LENGTH_LONG).show();
		}
	}

    @Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.about_activity);

		setTitle(getResources().getString(R.string.title_about));

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setHomeButtonEnabled(true);
		}

		scrollView = (ScrollView) findViewById(R.id.scroll_view);

		TextView tvAppName = (TextView) findViewById(R.id.tv_app_name);
		TextView tvVersion = (TextView) findViewById(R.id.txt_version);
		TextView tvInstallId = (TextView) findViewById(R.id.txt_install_id);
		TextView tvApiInfo = (TextView) findViewById(R.id.txt_git_info);
		View btnSvtTarif = findViewById(R.id.btn_svt);
		View btnChaps = findViewById(R.id.btn_chaps);
		View llFollowUs = findViewById(R.id.ll_follow_us);
		View btnInstagram = findViewById(R.id.btn_instagram);
		View btnFacebook = findViewById(R.id.btn_facebook);
		View btnYouTube = findViewById(R.id.btn_youtube);
		ImageView logo = (ImageView) findViewById(R.id.logo_about);

		setupScrollView(scrollView);

		tvApiInfo.setVisibility(View.GONE);

		String appName = getString(R.string.app_name_long) + " " + getString(R.string.app_name_suffix);
		tvAppName.setText(appName);
		// Stays "err" when the package lookup throws NameNotFoundException, so the version line
		// still renders.
		String version = "err";
		try {
			PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			version = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {}
		int screenSize = DeviceInfo.getScreenSize(this);
		String installId = AppHolder.appState.getInstallId();
		tvVersion.setText(getString(R.string.about_app_version, version, screenSize));
		tvInstallId.setText(getString(R.string.about_install_id, installId));
		tvInstallId.setOnClickListener(new CopyInstallIdClickListener(0, this, installId));
		
		// Each link button gets the same listener class with its own code, 0 to 4.
		btnSvtTarif.setOnClickListener(new AboutLinkClickListener(this, 0));
		btnChaps.setOnClickListener(new AboutLinkClickListener(this, 1));
		
		llFollowUs.setVisibility(LayoutUtils.shouldHideFollowUs(this) ? View.GONE : View.VISIBLE);
		btnInstagram.setOnClickListener(new AboutLinkClickListener(this, 2));
		btnFacebook.setOnClickListener(new AboutLinkClickListener(this, 3));
		btnYouTube.setOnClickListener(new AboutLinkClickListener(this, 4));
		
		
		animator = ValueAnimator.ofFloat(0f, 1f);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
            	// Maps the animated fraction onto the scrollable range: content 2000 px tall in a
            	// 1200 px viewport at fraction 0.25 scrolls to 200 px.
            	int maxScollDistance = (int) ((scrollView.getChildAt(0).getHeight() - scrollView.getHeight()) * (float) animation.getAnimatedValue());
            	scrollView.smoothScrollTo(0, maxScollDistance);
            }
        });
		// Infinite reverse repeats sweep to the bottom and back to the top at constant speed,
		// after a 2 s start delay.
		animator.setRepeatCount(ValueAnimator.INFINITE);
		animator.setRepeatMode(ValueAnimator.REVERSE);
		animator.setInterpolator(new LinearInterpolator());
		animator.setStartDelay(2000);
		
		// Heights are still 0 before the first layout pass, so this call takes the deferred
		// branch.
		startScrollHintAnimation(true);
		
		scrollView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				
	            // Only a touch-down while animating is consumed, to stop the hint; other touches
	            // return false and scroll normally.
	            if (animating && motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
	            	animating = false;
	            	animator.cancel();
	            	return true;
	            }
	            return false;
			}
        });
	}

    @Override
    public final void onStart() {
        super.onStart();
        
        // Starts the hint again whenever the activity becomes visible after onStop cancelled it.
        startScrollHintAnimation(true);    
    }

	@Override
	public final void onStop() {
		super.onStop();
		// The flag is cleared before cancelling so the touch listener stops swallowing touches.
		animating = false;
		animator.cancel();
	}
	
	/**
	 * Starts the hint only when the content is taller than the viewport, the view is still at the
	 * top and the vertical dpi is above 0.2; otherwise the animator stays idle.
	 */
	public final void startScrollHintAnimation(boolean mayRecalculate) {
		final int displayHeight = scrollView.getHeight();
		final int viewHeight = scrollView.getChildCount() > 0 ? scrollView.getChildAt(0).getHeight() : 0;
		
		// A height of 0 means layout has not happened yet; the retry is queued only when
		// mayRecalculate is true.
		if (displayHeight > 0 && viewHeight > 0) {
			float dpi = getResources().getDisplayMetrics().ydpi;
			if (viewHeight > displayHeight && scrollView.getScrollY() == 0 && dpi > 0.2f) {
				// Scrolls 3.7 mm of content per second
				float scrollTimeInSec = (viewHeight - displayHeight) / Math.max(1.0f, dpi * 0.03937008f * 3.7f);
				
				// 0.03937008 turns millimetres into inches, so at 160 ydpi the speed is about 23.3
				// px/s. 466 px of extra content then takes about 20 s, giving 20000 ms, with 600
				// ms as the floor.
				animator.setDuration(Math.max(600, (long) (scrollTimeInSec * 1000)));
				animating = true;
				animator.start();
			}
		} else {
			// Layout not measured yet, retry once it is
			if (mayRecalculate)
				com.android.billingclient.api.ViewHelpers.afterNextLayout(scrollView, new ActivityCallback(this, 0));
		}
	    
	}
}
