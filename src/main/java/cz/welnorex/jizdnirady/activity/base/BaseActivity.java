/*
 * Base activity for the app's screens. Each layout passed to setContentView is placed inside a
 * shared base layout, and that layout's content frame is padded by system-bar insets while the
 * window draws edge to edge, with bar icon shades picked from the theme's bar colours. A Back
 * press goes first to the registered listeners, newest first, then to handleBackPressed, then to
 * the platform default. Language and theme come from GlobalContext settings in attachBaseContext
 * and onCreate, and onResume recreates the activity when the theme id has changed. The task
 * fragment, dialogs fragment and location helper are created on first use and cached; the alias
 * methods at the end forward to these and to the toast and inset helpers.
 */
package cz.welnorex.jizdnirady.activity.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.fragment.app.FragmentTransaction;

import cz.welnorex.jizdnirady.R;
import cz.welnorex.jizdnirady.activity.MainActivity;
import cz.welnorex.jizdnirady.activity.PassengersActivity;
import cz.welnorex.jizdnirady.common.CustomApplication;
import cz.welnorex.jizdnirady.common.GlobalContext;
import cz.welnorex.jizdnirady.common.LocaleUtils;
import cz.welnorex.jizdnirady.dialog.LogoutDeleteDialog;
import cz.welnorex.jizdnirady.dialog.AccountDialogsFragment;
import cz.welnorex.jizdnirady.dialog.DialogsFragmentHolder;
import cz.welnorex.jizdnirady.dialog.DialogsProvider;
import cz.welnorex.jizdnirady.lib.dialog.DialogsFragment;
import cz.welnorex.jizdnirady.lib.task.TaskFragment;

import java.util.ArrayList;
import java.util.Locale;

import location.LocationHelper;
import location.LocationHelperFactory;
import location.LocationHelperProvider;

import navigation.BackPressedListenerRegistry;
import navigation.OnBackPressedListener;

import utils.LanguageUtils;

/**
 * Subclasses supply getScreenName and may override the should*Inset flags, inflateBaseLayout with
 * getContentFrameId, and handleBackPressed.
 */
public abstract class BaseActivity extends AppCompatActivity implements BackPressedListenerRegistry,
        DialogsFragment.DialogsFragmentHost, LocationHelperProvider, TaskFragment.TaskFragmentHost, DialogsProvider,
        DialogsFragmentHolder.DialogsFragmentProvider {

    // request code of the permission request that starts the location helper
    private static final int LOCATION_PERMISSION_REQUEST_CODE = 111;

    /**
     * Set by setupContentView from the base layout, so it stays null until a setContentView call;
     * setContentShadowVisible dereferences it and must come after that.
     */
    public FrameLayout contentFrame;
    public GlobalContext globalContext;
    public TaskFragment taskFragment;
    public AccountDialogsFragment dialogsFragment;
    public LocationHelper locationHelper;
    public SharedPreferences preferences;
    /**
     * Theme id passed to setTheme in onCreate; onResume compares it with the current settings to
     * decide on recreate().
     */
    public int weatherInfoRemovedTheme;
    /**
     * Last toast passed to showToast(Toast), kept so it can be cancelled when the next one is
     * shown.
     */
    public Toast currentToast;
    /**
     * Raw list ordered by registration; onBackPressed walks it from the end.
     */
    public final ArrayList backPressedListeners = new ArrayList<>();
    /**
     * True between onStart and onStop; onCreate resets it for a recreated instance.
     */
    public boolean started = false;
    /**
     * Set once the content frame's inset listener is installed; after that setupContentFrameInsets
     * does nothing.
     */
    public boolean contentFrameInsetsApplied = false;

    public abstract String getScreenName();

    @Override
    public void removeOnBackPressedListener(OnBackPressedListener listener) {
        this.backPressedListeners.remove(listener);
    }

    @Override
    public void addOnBackPressedListener(OnBackPressedListener listener) {
        // Removing first moves an already registered listener to the end, so it is asked first on
        // Back and never sits in the list twice.
        this.backPressedListeners.remove(listener);
        this.backPressedListeners.add(listener);
    }

    /**
     * With the defaults the frame is padded at the top and sides but not the bottom, so content
     * starts below the status bar and may run under the navigation bar.
     */
    public boolean shouldApplyBottomInset() {
        return false;
    }

    public boolean shouldApplySideInsets() {
        return true;
    }

    public boolean shouldApplyTopInset() {
        return true;
    }

    @Override
    public void onBackPressed() {
        // the most recently added listener gets the first chance to consume the event
        for (int i10 = this.backPressedListeners.size() - 1; i10 >= 0; i10--) {
            if (((OnBackPressedListener) this.backPressedListeners.get(i10)).onBackPressed()) {
                return;
            }
        }
        // Reached only when no listener returned true; the subclass hook can still consume the
        // event before the platform finishes or pops.
        if (!handleBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    public void attachBaseContext(Context context) {
        // On API 26 and above the base context is wrapped with the settings' language tag; on API
        // 25 and lower it is passed unchanged and the locale is set only by applyLocale in
        // onCreate.
        if (Build.VERSION.SDK_INT > 25) {
            super.attachBaseContext(LocaleUtils.wrapContext(context,
                    LanguageUtils.toLanguageTag(GlobalContext.get().getSettings().getLanguage())));
            return;
        }
        super.attachBaseContext(context);
    }

    public FrameLayout getContentFrame() {
        return this.contentFrame;
    }

    @Override
    public void onCreate(Bundle bundle) {
        this.globalContext = GlobalContext.get();
        // The locale is applied to the resources before the theme and any layout are loaded, so
        // strings resolve in the chosen language.
        applyLocale(new Locale(LanguageUtils.toLanguageTag(this.globalContext.getSettings().getLanguage())));
        // setTheme must run before super.onCreate so the window and views are built with this
        // theme; the id is stored for the change check in onResume.
        setTheme(this.weatherInfoRemovedTheme = this.globalContext.getThemeId(false));
        super.onCreate(bundle);
        // A recreated activity starts with no listeners and not started, whatever the old instance
        // held.
        this.backPressedListeners.clear();
        this.started = false;
        // Called for its side effect: the task fragment is created or replaced before any subclass
        // uses it.
        getTaskFragment();
        this.preferences = PreferenceManager.getDefaultSharedPreferences(this.globalContext.getContext());
        TypedValue barsColor = new TypedValue();
        TypedValue navBarColor = new TypedValue();
        // Only resourceId is read below, so these theme attributes are expected to reference
        // colour resources.
        getTheme().resolveAttribute(R.attr.bars_color, barsColor, true);
        getTheme().resolveAttribute(R.attr.nav_bar_color, navBarColor, true);
        Window window = getWindow();
        // draw edge to edge, the insets are applied to the views themselves
        WindowCompat.setDecorFitsSystemWindows(window, false);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        int statusBarColor = ContextCompat.getColor(this, barsColor.resourceId);
        int navigationBarColor = ContextCompat.getColor(this, navBarColor.resourceId);
        WindowInsetsControllerCompat insetsController = WindowCompat.getInsetsController(window, window.getDecorView());
        if (insetsController != null) {
            // bright bars get dark system icons
            boolean lightStatusBars = ColorUtils.calculateLuminance(statusBarColor) > 0.5;
            boolean lightNavigationBars = ColorUtils.calculateLuminance(navigationBarColor) > 0.5;
            insetsController.setAppearanceLightStatusBars(lightStatusBars);
            insetsController.setAppearanceLightNavigationBars(lightNavigationBars);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.backPressedListeners.clear();
    }

    @Override
    public void onRequestPermissionsResult(int i10, String[] strArr, int[] iArr) {
        super.onRequestPermissionsResult(i10, strArr, iArr);
        // Only request code 111 with its first permission granted (0 is
        // PackageManager.PERMISSION_GRANTED) starts the helper; an empty result array, as for a
        // cancelled request, skips it.
        if (i10 == LOCATION_PERMISSION_REQUEST_CODE && iArr.length > 0 && iArr[0] == 0) {
            getLocationHelper().onStart();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The screen name is reported on every resume, not only on creation.
        this.globalContext.getTracker().trackScreen(this, getScreenName());
        // the theme may have been changed in the settings meanwhile
        if (!(this instanceof PassengersActivity) && this.globalContext.getThemeId(false) != this.weatherInfoRemovedTheme) {
            recreate();
        }
        CustomApplication.onActivityResumed();
    }

    @Override
    public void onStart() {
        super.onStart();
        this.started = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        this.started = false;
    }

    /**
     * Hook for subclasses: return true to consume Back after all listeners declined it.
     */
    public boolean handleBackPressed() {
        return false;
    }

    @Override
    public AccountDialogsFragment getDialogsFragment() {
        // Created on first request and cached for the activity's lifetime; the aliases further
        // down return this same instance.
        if (this.dialogsFragment == null) {
            this.dialogsFragment = AccountDialogsFragment.getInstance(this);
        }
        return this.dialogsFragment;
    }

    /**
     * Inflated without a parent; setupContentView then fills its content frame with the screen's
     * own view.
     */
    public View inflateBaseLayout() {
        return getLayoutInflater().inflate(R.layout.base_activity, null, false);
    }

    /**
     * Must match the frame id inside the view returned by inflateBaseLayout, so the two are
     * overridden together.
     */
    public int getContentFrameId() {
        return R.id.base_activity_content_frame;
    }

    public final ViewGroup findContentFrame(View view) {
        return (ViewGroup) view.findViewById(getContentFrameId());
    }

    @Override
    public void setContentView(int i10) {
        View baseLayout = inflateBaseLayout();
        // The frame is passed only so the inflated root gets proper layout params; attachToRoot is
        // false because setupContentView adds the view itself.
        super.setContentView(setupContentView(baseLayout, getLayoutInflater().inflate(i10, findContentFrame(baseLayout), false), null));
    }

    public final void applyLocale(Locale locale) {
        // The current configuration is copied, so only the locale differs from what the resources
        // already use.
        Configuration configuration = new Configuration(getResources().getConfiguration());
        configuration.locale = locale;
        getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
    }

    public View setupContentView(View view, View passedContentView, ViewGroup.LayoutParams params) {
        this.contentFrame = (FrameLayout) findContentFrame(view);
        // Clearing first means a repeated setContentView replaces the content instead of stacking
        // views.
        this.contentFrame.removeAllViews();
        if (null != passedContentView) {
            if (null != params) {
                this.contentFrame.addView(passedContentView, params);
            } else {
                this.contentFrame.addView(passedContentView);
            }
        }
        // Insets are installed after the content is added; the padding captured inside includes
        // whatever the base layout set on the frame.
        setupContentFrameInsets();
        return view;
    }

    @Override
    public void setContentView(View view) {
        // Same wrapping as the layout-id variant, but the caller's view keeps whatever params it
        // already has.
        view = setupContentView(inflateBaseLayout(), view, null);
        super.setContentView(view);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        view = setupContentView(inflateBaseLayout(), view, params);
        super.setContentView(view);
    }

    @Override
    public LocationHelper getLocationHelper() {
        if (this.locationHelper == null) {
            // Built on first use by the factory; onRequestPermissionsResult also goes through this
            // getter, so a grant can create the helper.
            this.locationHelper = LocationHelperFactory.create(this);
        }
        return this.locationHelper;
    }

    @Override
    public TaskFragment getTaskFragment() {
        TaskFragment fragment = this.taskFragment;
        // Replaced when missing or destroyed, so a stale fragment from a previous instance is not
        // reused.
        if (fragment == null || fragment.isDestroyed()) {
            this.taskFragment = TaskFragment.getInstance(this);
        }
        return this.taskFragment;
    }

    public void showToast(CharSequence charSequence, int i10) {
        try {
            // Builds a toast with the app's toast layout; if anything throws, the platform text
            // toast is used, and either one goes through showToast(Toast) so only one is visible.
            Toast toast = new Toast(this);
            View inflate = getLayoutInflater().inflate(R.layout.toast_layout, (ViewGroup) findViewById(R.id.layout_toast));
            ((TextView) inflate.findViewById(R.id.tv_toast_message)).setText(charSequence);
            toast.setView(inflate);
            toast.setDuration(i10);
            showToast(toast);
        } catch (Exception unused) {
            showToast(Toast.makeText(this, charSequence, i10));
        }
    }

    /**
     * Builds but does not show the toast; the given activity is searched for the toast root while
     * this activity's inflater is used.
     */
    public Toast createToast(Activity activity, String str, int i10) {
        try {
            Toast toast = new Toast(activity);
            View inflate = getLayoutInflater().inflate(R.layout.toast_layout, (ViewGroup) activity.findViewById(R.id.layout_toast));
            ((TextView) inflate.findViewById(R.id.tv_toast_message)).setText(str);
            toast.setView(inflate);
            toast.setDuration(i10);
            return toast;
        } catch (Exception unused) {
            return Toast.makeText(activity, str, i10);
        }
    }

    /**
     * Same as the text variant, with the message read from a string resource of the given
     * activity.
     */
    public Toast createToast(Activity activity, int i10, int i11) {
        try {
            Toast toast = new Toast(activity);
            View inflate = getLayoutInflater().inflate(R.layout.toast_layout, (ViewGroup) activity.findViewById(R.id.layout_toast));
            ((TextView) inflate.findViewById(R.id.tv_toast_message)).setText(activity.getString(i10));
            toast.setView(inflate);
            toast.setDuration(i11);
            return toast;
        } catch (Exception unused) {
            return Toast.makeText(activity, i10, i11);
        }
    }

    public void showToast(Toast toast) {
        // only one toast of this activity is visible at a time
        if (this.currentToast != null) {
            this.currentToast.cancel();
        }
        // The new toast is stored before show so the next call can cancel it.
        this.currentToast = toast;
        this.currentToast.show();
    }

    /**
     * Sets the view's height to the system-bar top inset; it is only changed when it differs,
     * which avoids needless relayouts on repeated dispatches.
     */
    public void applyTopInsetToSpacer(View view) {
        if (view == null) {
            return;
        }
        // the spacer takes the height of the status bar
        ViewCompat.setOnApplyWindowInsetsListener(view, (v, windowInsets) -> {
            int top = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars()).top;
            ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
            if (layoutParams != null && layoutParams.height != top) {
                layoutParams.height = top;
                v.setLayoutParams(layoutParams);
            }
            // Insets are returned unconsumed so sibling and child views still receive them.
            return windowInsets;
        });
        ViewCompat.requestApplyInsets(view);
    }

    public void applyTopInsetToView(View view) {
        if (view == null) {
            return;
        }
        // Original padding is captured once, outside the listener, so repeated dispatches add to
        // it instead of accumulating: top padding 8 with a 24 px status bar stays 32, not 56.
        int paddingLeft = view.getPaddingLeft();
        int paddingTop = view.getPaddingTop();
        int paddingRight = view.getPaddingRight();
        int paddingBottom = view.getPaddingBottom();
        ViewCompat.setOnApplyWindowInsetsListener(view, (v, windowInsets) -> {
            v.setPadding(paddingLeft, paddingTop + windowInsets.getInsets(WindowInsetsCompat.Type.systemBars()).top,
                    paddingRight, paddingBottom);
            return windowInsets;
        });
        ViewCompat.requestApplyInsets(view);
    }

    /**
     * Adds the navigation-bar insets on the left, right and bottom to the view's original padding;
     * the top is left as it was.
     */
    public void applyNavigationBarInsetsToView(View view) {
        if (view != null) {
            int paddingLeft = view.getPaddingLeft();
            int paddingTop = view.getPaddingTop();
            int paddingRight = view.getPaddingRight();
            int paddingBottom = view.getPaddingBottom();
            ViewCompat.setOnApplyWindowInsetsListener(view, (v, windowInsets) -> {
                Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.navigationBars());
                v.setPadding(paddingLeft + insets.left, paddingTop, paddingRight + insets.right, paddingBottom + insets.bottom);
                return windowInsets;
            });
            ViewCompat.requestApplyInsets(view);
        }
    }

    public final void setupContentFrameInsets() {
        // Runs at most once, only when a frame exists and at least one of the three flags is true.
        if (!this.contentFrameInsetsApplied && this.contentFrame != null
                && (shouldApplyTopInset() || shouldApplyBottomInset() || shouldApplySideInsets())) {
            this.contentFrameInsetsApplied = true;
            int paddingLeft = this.contentFrame.getPaddingLeft();
            int paddingTop = this.contentFrame.getPaddingTop();
            int paddingRight = this.contentFrame.getPaddingRight();
            int paddingBottom = this.contentFrame.getPaddingBottom();
            ViewCompat.setOnApplyWindowInsetsListener(this.contentFrame,
                    (view, windowInsets) -> applyContentFrameInsets(paddingLeft, paddingTop, paddingRight, paddingBottom, view, windowInsets));
            ViewCompat.requestApplyInsets(this.contentFrame);
        }
    }

    /**
     * The four ints are the frame's original padding. Top uses the system-bar top inset, the
     * bottom uses the system-bar bottom inset, and the sides use the navigation-bar insets. With
     * default flags, original padding 0 and a 24 px status bar, the result is top 24 and bottom 0.
     */
    public final WindowInsetsCompat applyContentFrameInsets(int i, int i2, int i3, int i4, View view, WindowInsetsCompat windowInsets) {
        Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
        Insets insets2 = windowInsets.getInsets(WindowInsetsCompat.Type.navigationBars());
        int topInsetSystemBars = shouldApplyTopInset() ? insets.top : 0;
        int bissectInsetNavigation = shouldApplyBottomInset() ? insets.bottom : 0;
        view.setPadding(
                i + (shouldApplySideInsets() ? insets2.left : 0),
                i2 + topInsetSystemBars,
                i3 + (shouldApplySideInsets() ? insets2.right : 0),
                i4 + bissectInsetNavigation
        );
        return windowInsets;
    }

    public void setContentShadowVisible(boolean z) {
        if (z) {
            // The shadow is drawn as the frame's foreground, so it overlays the content without
            // changing its layout.
            this.contentFrame.setForeground(getResources().getDrawable(R.drawable.bar_shadow_up_bottom_5));
        } else {
            this.contentFrame.setForeground(null);
        }
    }

    // true when any purpose or vendor consent of the TCF string is missing
    public boolean isConsentMissing() {
        // The purpose string counts as missing if it contains any 0 or has fewer than 6
        // characters: "111111" passes, "11011" fails; a vendor string of exactly "0" also fails.
        // Missing keys read as an empty string, which is shorter than 6 and so counts as missing.
        return this.preferences.getString("IABTCF_PurposeConsents", "").contains("0")
                || this.preferences.getString("IABTCF_PurposeConsents", "").length() < 6
                || this.preferences.getString("IABTCF_VendorConsents", "").equals("0");
    }

    public void showDeletePrefsAfterLogoutDialog(boolean dialogFlag) {
        LogoutDeleteDialog dialog = LogoutDeleteDialog.newInstance(dialogFlag);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(dialog, "DeletePrefsAfterLogoutDialog");
        // commitAllowingStateLoss lets this run even after the activity state was saved; the
        // dialog may then be lost if the activity is restored.
        transaction.commitAllowingStateLoss();
    }

    public void goToMainActivity() {
        // This activity is not finished here; the intent from MainActivity decides how the back
        // stack is handled.
        startActivity(MainActivity.createIntent(this, 0));
    }

    // ---- the same members under the names the activities call them by ----

    public AccountDialogsFragment getDialogs() {
        // Each of these returns the one cached dialogs fragment; none creates a separate instance
        // once it exists.
        return getDialogsFragment();
    }

    public AccountDialogsFragment getAccountDialogs() {
        return getDialogsFragment();
    }

    public AccountDialogsFragment getMessages() {
        return getDialogsFragment();
    }

    public AccountDialogsFragment getErrorHandler() {
        return getDialogsFragment();
    }

    public AccountDialogsFragment createErrorHandler() {
        return getDialogsFragment();
    }

    public AccountDialogsFragment getTaskErrorHandler() {
        return getDialogsFragment();
    }

    public TaskFragment getTaskHandler() {
        // Both return the same cached task fragment, replaced only when destroyed.
        return getTaskFragment();
    }

    public TaskFragment getTaskManager() {
        return getTaskFragment();
    }

    public LocationHelper getLocEngine() {
        // Both return the same lazily created location helper.
        return getLocationHelper();
    }

    public LocationHelper getLocationProvider() {
        return getLocationHelper();
    }

    public void applyNavigationBarInsetToView(View view) {
        // All three forward to the same navigation-bar padding, so none of them touches the top
        // padding.
        applyNavigationBarInsetsToView(view);
    }

    public void applyInsetsToView(View view) {
        applyNavigationBarInsetsToView(view);
    }

    public void fitBottomInsets(View view) {
        applyNavigationBarInsetsToView(view);
    }

    public Toast createTextToast(Activity activity, String str, int length) {
        // Text-based aliases; the returned toast is not shown until passed to showToast or
        // replaceToast.
        return createToast(activity, str, length);
    }

    public Toast createToastFromText(Activity activity, String str, int length) {
        return createToast(activity, str, length);
    }

    public Toast makeToast(Activity activity, String str, int length) {
        return createToast(activity, str, length);
    }

    public Toast createToastFromResource(Activity activity, int resId, int length) {
        // Resource-id aliases with the same fallback to the platform toast.
        return createToast(activity, resId, length);
    }

    public Toast makeText(Activity activity, int resId, int length) {
        return createToast(activity, resId, length);
    }

    public void replaceToast(Toast toast) {
        // Cancels the previous toast of this activity before showing the new one.
        showToast(toast);
    }

    public void showCustomToast(CharSequence text, int length) {
        showToast(text, length);
    }

    public void showMessage(CharSequence text, int length) {
        showToast(text, length);
    }

    public void showErrorMessage(CharSequence text, int length) {
        // Error messages use the same toast layout and duration handling as any other message.
        showToast(text, length);
    }

    public void showErrorMsg(CharSequence text, int length) {
        showToast(text, length);
    }

    public void openMainScreen() {
        goToMainActivity();
    }

    /** Back to the app's first screen (MainActivity shows its home tab). */
    public void returnToStart() {
        goToMainActivity();
    }

    /** The listener is asked first on Back (the shown screen fragment). */
    public void moveListenerToTop(OnBackPressedListener listener) {
        addOnBackPressedListener(listener);
    }

    public void removeListener(OnBackPressedListener listener) {
        removeOnBackPressedListener(listener);
    }

    /** Starts the app again from its launcher screen, as a new task. */
    public void restartApp() {
        // The launch intent can be null; the activity still finishes, so the app may end with no
        // new screen started.
        Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
        finish();
    }
}
