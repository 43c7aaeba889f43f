/*
 * Gives screens a toolbar that acts as the action bar, and a tip strip under it that can be tapped
 * away, both wired up when the content view is set. setupContentView finds the bar, toolbar and
 * tip views in the base layout. Each setContentView then calls initActionBar, which makes the
 * toolbar the action bar, sets Up from the drawer hooks and shows any tip restored from state. The
 * shownHint fields are kept current by showTip and hideTip, parcelled by onSaveInstanceState and
 * read back by onCreate, so a tip outlives recreation. Scrolling, list and bottom views all get
 * the navigation bar inset through one method.
 */
package cz.welnorex.jizdnirady.activity.base;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;

import cz.welnorex.jizdnirady.R;
import cz.welnorex.jizdnirady.lib.base.ApiBase;
import cz.welnorex.jizdnirady.lib.view.CustomListView;
import cz.welnorex.jizdnirady.view.SwipeRefreshLayout;
import parcel.ParcelCreator;
import parcel.ParcelReader;
import parcel.ParcelWriter;

/**
 * Activity with a toolbar as its action bar (Up goes back) and a tip shown under the toolbar.
 * The scrolling views of the screens get the navigation bar inset below their content.
 */
public abstract class BaseActivityWithActionBar extends BaseActivity {

    /**
     * Key of the tip state in the saved bundle; the class name keeps it apart from keys that
     * subclasses put into the same bundle.
     */
    private static final String STATE_KEY = BaseActivityWithActionBar.class.getName() + ".STATE";

    public Toolbar toolbar;
    public View appBar;
    public View tipRoot;
    public TextView tipText;
    /**
     * Id of the tip on screen, 0 for none; together with the text and arrow fields below, it is
     * what gets saved and shown again after recreation.
     */
    public int shownHintId;
    public String shownHintText;
    public boolean shownHintArrow;
    public boolean shownHintArrowUp;
    /**
     * Posts the delayed hiding of timed tips on the main thread, where the tip view is touched.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * A single instance kept for the activity's life, so removeCallbacks in showTip, hideTip and
     * onDestroy finds the very runnable that postDelayed queued.
     */
    public final Runnable hideTipRunnable = this::hideTip;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        if (bundle != null) {
            SavedState state = bundle.getParcelable(STATE_KEY);
            // Only a saved tip with a nonzero id is taken. The views do not exist yet, so
            // initActionBar shows the tip once setContentView has run.
            if (state != null && state.showingHintId != 0) {
                shownHintId = state.showingHintId;
                shownHintText = state.showingHintText;
                shownHintArrow = state.showingHintArrow;
                shownHintArrowUp = state.showHintArrowUp;
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Written even when no tip is shown; its id of 0 makes onCreate skip it.
        outState.putParcelable(STATE_KEY, new SavedState(shownHintId, shownHintText, shownHintArrow, shownHintArrowUp));
    }

    @Override
    public void onDestroy() {
        // Without this, a pending timed hide would run after the screen is gone.
        handler.removeCallbacks(hideTipRunnable);
        super.onDestroy();
    }

    // ---- layout and toolbar ----

    @Override
    public View inflateBaseLayout() {
        return getLayoutInflater().inflate(R.layout.base_activity_action_bar, null, false);
    }

    /** The bar takes the status bar inset itself, so the content frame does not. */
    @Override
    public boolean shouldApplyTopInset() {
        return false;
    }

    @Override
    public View setupContentView(View view, View passedContentView, ViewGroup.LayoutParams params) {
        // The bar, toolbar and tip views are looked up in the root that super returns. The top
        // inset goes onto the bar, which is the other half of what shouldApplyTopInset keeps off
        // the content frame.
        View root = super.setupContentView(view, passedContentView, params);
        appBar = root.findViewById(R.id.app_bar);
        toolbar = root.findViewById(R.id.toolbar);
        tipRoot = root.findViewById(R.id.tip_root);
        tipText = root.findViewById(R.id.tip_text);
        applyTopInsetToView(appBar);
        return root;
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // initActionBar runs after super, once the content and toolbar views are in place; the two
        // overloads below follow the same order.
        initActionBar();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        initActionBar();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        initActionBar();
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    /** Makes the toolbar the action bar, with the Up arrow where the screen has one. */
    public void initActionBar() {
        // A layout without a toolbar gets no action bar and no restored tip.
        if (toolbar == null) {
            return;
        }
        setSupportActionBar(toolbar);
        refreshToolbar();
        if (shownHintId != 0) {
            // Shows again a tip restored in onCreate, without the fade-in.
            showTip(shownHintId, shownHintText, shownHintArrow, shownHintArrowUp, false);
        }
    }

    /** The toolbar is the action bar since setContentView; setting it again would pin the label as title. */
    public void setupToolbar() {
        refreshToolbar();
    }

    public void refreshToolbar() {
        setUpEnabled(isUpShown());
    }

    public void setUpEnabled(boolean enabled) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(enabled);
            getSupportActionBar().setHomeButtonEnabled(enabled);
        }
    }

    /** Whether the toolbar shows Up: none of the screen's hooks asks for a drawer instead. */
    public boolean isUpShown() {
        // With the defaults here (true, true and four negated falses), Up is shown. A subclass
        // that returns false from either of the first two hooks, or true from any drawer hook,
        // hides Up, and onOptionsItemSelected then stops treating home as back.
        return isUpEnabled() && isNavigationEnabled() && !hasNavigationDrawer() && !isDrawerEnabled()
                && !usesDrawer() && !useNavigationDrawer();
    }

    public boolean isUpEnabled() {
        return true;
    }

    public boolean isNavigationEnabled() {
        return true;
    }

    public boolean hasNavigationDrawer() {
        return false;
    }

    public boolean isDrawerEnabled() {
        return false;
    }

    public boolean usesDrawer() {
        return false;
    }

    public boolean useNavigationDrawer() {
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home means back only while Up is shown, matching what refreshToolbar put on the bar.
        if (item.getItemId() == android.R.id.home && isUpShown()) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** Window flags are set by BaseActivity.onCreate for every screen; nothing more to set here. */
    public void applyWindowSettings() {
    }

    public int getActionBarHeight() {
        // The measured height is used once the toolbar has been laid out. Before that, the theme's
        // actionBarSize is converted to pixels, so 56dp at density 2.0 gives 112. If the theme
        // lacks the attribute, 0 is returned.
        if (toolbar != null && toolbar.getHeight() > 0) {
            return toolbar.getHeight();
        }
        TypedValue value = new TypedValue();
        if (getTheme().resolveAttribute(androidx.appcompat.R.attr.actionBarSize, value, true)) {
            return TypedValue.complexToDimensionPixelSize(value.data, getResources().getDisplayMetrics());
        }
        return 0;
    }

    public void setActionBarElevation(float elevation) {
        if (appBar != null) {
            ViewCompat.setElevation(appBar, elevation);
        }
    }

    /** The list's content starts further right: the toolbar's title follows it. */
    public void onAddedPaddingLeftChanged(int addedPaddingLeft) {
        if (toolbar != null) {
            // Only the start inset changes; the end inset is passed back as it was.
            toolbar.setContentInsetsRelative(addedPaddingLeft, toolbar.getContentInsetEnd());
        }
    }

    /** Puts a view at the bottom of its parent. */
    public static void alignToBottom(View view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // Only relative, frame and linear layout params are changed; params of any other kind are
        // set back unchanged.
        if (params instanceof android.widget.RelativeLayout.LayoutParams) {
            ((android.widget.RelativeLayout.LayoutParams) params).addRule(android.widget.RelativeLayout.ALIGN_PARENT_BOTTOM);
        } else if (params instanceof android.widget.FrameLayout.LayoutParams) {
            ((android.widget.FrameLayout.LayoutParams) params).gravity = android.view.Gravity.BOTTOM;
        } else if (params instanceof android.widget.LinearLayout.LayoutParams) {
            ((android.widget.LinearLayout.LayoutParams) params).gravity = android.view.Gravity.BOTTOM;
        }
        // Setting the params again makes the parent lay the view out with them.
        view.setLayoutParams(params);
    }

    // ---- scrolling content ----

    public void setupContentView(View scrollingView) {
        // Every scroll, bottom-view, bottom-bar and list setup method below ends here, so all of
        // them get the same navigation bar inset.
        applyNavigationBarInsetsToView(scrollingView);
    }

    public void setupScrollView(ScrollView scrollView) {
        setupContentView(scrollView);
    }

    public void initScrollView(View scrollingView) {
        setupContentView(scrollingView);
    }

    public void setupBottomView(View bottomView) {
        setupContentView(bottomView);
    }

    public void setupBottomBar(View bottomBar) {
        setupContentView(bottomBar);
    }

    public void registerListView(CustomListView listView) {
        // The list draws into its padding instead of clipping at it, so rows can scroll through
        // the inset area.
        listView.setClipToPadding(false);
        setupContentView(listView);
    }

    /** The refresh spinner in the theme's primary colour. */
    public void styleSwipeRefresh(SwipeRefreshLayout swipeRefresh) {
        TypedValue value = new TypedValue();
        // value.data holds the colour resolved from the theme attribute and is passed as the
        // spinner's only colour.
        getTheme().resolveAttribute(R.attr.primary_color, value, true);
        swipeRefresh.setColorSchemeColors(value.data);
    }

    public void configureSwipeRefresh(SwipeRefreshLayout swipeRefresh) {
        styleSwipeRefresh(swipeRefresh);
    }

    // ---- tip ----

    /** Seconds a tip stays up, 0 for until hidden. */
    public int getTipDuration(int tipId) {
        return 0;
    }

    /** The user tapped the tip; it is hidden after this. */
    public void onTipClicked(int tipId) {
    }

    /**
     * Shows a tip under the toolbar, with an arrow above (arrowUp) or below it. A tip stays over
     * recreation until hidden or timed out.
     */
    public void showTip(final int tipId, String text, boolean arrow, boolean arrowUp, boolean animate) {
        // The state is recorded before the view check, so a tip asked for before setContentView is
        // still saved and is shown later by initActionBar.
        shownHintId = tipId;
        shownHintText = text;
        shownHintArrow = arrow;
        shownHintArrowUp = arrowUp;
        if (tipRoot == null) {
            return;
        }
        tipText.setText(text);
        tipRoot.findViewById(R.id.tip_arrow_up).setVisibility(arrow && arrowUp ? View.VISIBLE : View.GONE);
        tipRoot.findViewById(R.id.tip_arrow_down).setVisibility(arrow && !arrowUp ? View.VISIBLE : View.GONE);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) tipRoot.getLayoutParams();
        // Places the tip just below the bar. Before the bar's first layout its bottom is still 0,
        // which the listener below corrects.
        params.topMargin = appBar != null ? appBar.getBottom() : 0;
        tipRoot.setLayoutParams(params);
        if (appBar != null && !ViewCompat.isLaidOut(appBar)) {
            appBar.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom,
                        int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    // Removed at once, so only the first layout moves the tip; bottom is the bar's
                    // laid-out bottom edge, which becomes the tip's top margin.
                    v.removeOnLayoutChangeListener(this);
                    ViewGroup.MarginLayoutParams laidOut = (ViewGroup.MarginLayoutParams) tipRoot.getLayoutParams();
                    laidOut.topMargin = bottom;
                    tipRoot.setLayoutParams(laidOut);
                }
            });
        }
        // Any tap on the tip reports it to the subclass first and then hides it.
        tipRoot.setOnClickListener(v -> {
            onTipClicked(tipId);
            hideTip();
        });
        tipRoot.setVisibility(View.VISIBLE);
        if (animate) {
            tipRoot.setAlpha(0f);
            tipRoot.animate().alpha(1f).setDuration(200).start();
        }
        // Cancels the timer of an earlier tip, so that timer cannot hide this one early.
        handler.removeCallbacks(hideTipRunnable);
        int seconds = getTipDuration(tipId);
        if (seconds > 0) {
            // The long multiplication keeps large durations from overflowing int. A duration of 5
            // seconds posts the hide at 5000 ms, while the default of 0 leaves the tip up until
            // hideTip runs.
            handler.postDelayed(hideTipRunnable, seconds * 1000L);
        }
    }

    public void hideTip() {
        // Clearing the id makes the next save record no tip. The arrow flags are left as they are,
        // since nothing reads them while the id is 0.
        shownHintId = 0;
        shownHintText = null;
        handler.removeCallbacks(hideTipRunnable);
        if (tipRoot != null) {
            tipRoot.setVisibility(View.GONE);
        }
    }

    /**
     * Parcel form of the shown tip: its id, text, whether it has an arrow, and the arrow's
     * direction.
     */
    public static class SavedState extends ApiBase.ApiParcelable {

        public static final ParcelCreator CREATOR = new SavedStateCreator();

        public final int showingHintId;
        public final String showingHintText;
        public final boolean showingHintArrow;
        public final boolean showHintArrowUp;

        public SavedState(int showingHintId, String showingHintText, boolean showingHintArrow,
                boolean showHintArrowUp) {
            this.showingHintId = showingHintId;
            this.showingHintText = showingHintText;
            this.showingHintArrow = showingHintArrow;
            this.showHintArrowUp = showHintArrowUp;
        }

        @Override
        public void save(ParcelWriter parcelWriter, int flags) {
            // The field order here must match the reading constructor below, or restored values
            // land in the wrong fields.
            parcelWriter.write(showingHintId);
            parcelWriter.write(showingHintText);
            parcelWriter.write(showingHintArrow);
            parcelWriter.write(showHintArrowUp);
        }

        public SavedState(ParcelReader parcelReader) {
            showingHintId = parcelReader.readInt();
            showingHintText = parcelReader.readString();
            showingHintArrow = parcelReader.readBoolean();
            showHintArrowUp = parcelReader.readBoolean();
        }
    }

    /**
     * Rebuilds SavedState from a parcel through the reading constructor.
     */
    static class SavedStateCreator extends ParcelCreator<SavedState> {

        @Override
        public SavedState readFrom(ParcelReader reader) {
            return new SavedState(reader);
        }

        @Override
        public SavedState[] newArray(int size) {
            return new SavedState[size];
        }
    }
}
