/*
 * Android view helpers. They replace marked colours in HTML or CSS text, read navigation bar
 * details, show and hide the soft keyboard, build toasts with a custom layout, convert dp to
 * pixels and control ad views. Ad pausing runs through the static adsPaused flag. pauseAdsDelayed
 * sets the flag and schedules the real pause, and resumeAds clears it, so a resume within the
 * delay cancels the pending pause. Pausing and resuming also stop and restart WebView timers,
 * which apply to every WebView in the process.
 */
package app.util2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdView;

import app.util.DimensionUtils;
import app.util.Logger;
import cz.welnorex.ads.presentation.ui.IAdStateListener;
import cz.welnorex.jizdnirady.R;
import cz.welnorex.jizdnirady.common.CommonApplication;
import cz.welnorex.jizdnirady.crws.CrwsTrains;

public abstract class ViewUtils extends DimensionUtils {
    public static final String TAG = "o";

    /**
     * True only while a pause scheduled by pauseAdsDelayed is still waiting to run.
     */
    public static boolean adsPaused;

    public static boolean getAdsPaused() {
        return adsPaused;
    }

    public static void setAdsPaused(boolean adsPaused) {
        ViewUtils.adsPaused = adsPaused;
    }

    public static String replaceDynamicColors(String data) {
        data = data.replaceAll("/\\*dynamic-body-color\\*/[#a-fA-F0-9]{4,9}/\\*dynamic-body-color\\*/",
                "#FFF");
        data = data.replaceAll("/\\*dynamic-body-background\\*/[#a-fA-F0-9]{4,9}/\\*dynamic-body-background\\*/",
                "#00101a");
        data = data.replaceAll("/\\*dynamic-panel-line\\*/[#a-fA-F0-9]{4,9}/\\*dynamic-panel-line\\*/",
                "#888");
        data = data.replaceAll("/\\*dynamic-panel-color\\*/[#a-fA-F0-9]{4,9}/\\*dynamic-panel-color\\*/",
                "#41aef5");
        data = data.replaceAll("/\\*dynamic-panel-background\\*/[#a-fA-F0-9]{4,9}/\\*dynamic-panel-background\\*/",
                "#003355");

        return data;
    }

    public static boolean hasNavigationBar(Context context) {
        boolean hasNavigationBar = false;

        if (context == null) {
            return hasNavigationBar;
        }

        Resources resources = context.getResources();
        // The framework resource is looked up by name, and an id of 0 means it does not exist, so
        // the result stays false.
        int id = resources.getIdentifier("config_showNavigationBar", "bool", "android");
        if (id > 0) {
            hasNavigationBar = ((id > 0) && resources.getBoolean(id));
        }

        return hasNavigationBar;
    }

    public static void hideKeyboard(View daElement, Context context) {
        if (daElement != null)
            ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(daElement.getApplicationWindowToken(), 0);
        // The context must be an Activity, or this cast throws; focus is cleared even when
        // daElement is null.
        View cv = ((Activity) context).getCurrentFocus();
        if (cv != null) {
            cv.clearFocus();
        }
    }

    /**
     * Inflates toast_layout with the activity's inflater and attaches it to the layout_toast view
     * if the activity has one; the caller still has to show the toast. Any failure falls back to a
     * plain platform toast with the same message and duration.
     */
    public static Toast createResToast(Context context, @StringRes int message, int duration, Activity activity) {
        try {
            Toast toast = new Toast(context);

            LayoutInflater inflater = activity.getLayoutInflater();
            View view = inflater.inflate(R.layout.toast_layout, activity.findViewById(R.id.layout_toast));
            TextView tv = view.findViewById(R.id.tv_toast_message);
            tv.setText(context.getString(message));

            toast.setView(view);
            toast.setDuration(duration);

            return toast;
        } catch (Exception e) {
            return Toast.makeText(context, message, duration);
        }
    }

    /**
     * Works like createResToast, but inflates through the context's system inflater and looks for
     * layout_toast under parentView.
     */
    public static Toast createResToastForView(Context context, @StringRes int message, int duration, View parentView) {
        try {
            Toast toast = new Toast(context);

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.toast_layout, parentView.findViewById(R.id.layout_toast));
            TextView tv = view.findViewById(R.id.tv_toast_message);
            tv.setText(context.getString(message));

            toast.setView(view);
            toast.setDuration(duration);

            return toast;
        } catch (Exception e) {
            return Toast.makeText(context, message, duration);
        }
    }

    /**
     * Text variant of createResToast: the CharSequence is set directly instead of being resolved
     * from a string resource.
     */
    public static Toast createTextToast(Context context, CharSequence message, int duration, Activity activity) {
        try {
            Toast toast = new Toast(context);

            LayoutInflater inflater = activity.getLayoutInflater();
            View view = inflater.inflate(R.layout.toast_layout, activity.findViewById(R.id.layout_toast));
            TextView tv = view.findViewById(R.id.tv_toast_message);
            tv.setText(message);

            toast.setView(view);
            toast.setDuration(duration);

            return toast;
        } catch (Exception e) {
            return Toast.makeText(context, message, duration);
        }
    }

    public static Toast createTextToastForView(Context context, CharSequence message, int duration, View parentView) {
        try {
            Toast toast = new Toast(context);

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.toast_layout, parentView.findViewById(R.id.layout_toast));
            TextView tv = view.findViewById(R.id.tv_toast_message);
            tv.setText(message);

            toast.setView(view);
            toast.setDuration(duration);

            return toast;
        } catch (Exception e) {
            return Toast.makeText(context, message, duration);
        }
    }

    public static int dpToPx(Context context, int dp) {

        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();

        // The cast truncates toward zero, so 10 dp at density 2.625 gives 26.25 and returns 26.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics);
    }

    /**
     * Returns 0 for a null context, when hasNavigationBar is false, or when the framework
     * dimension is missing.
     */
    public static int getNavigationBarHeight(Context context) {
        int navigationBarHeight = 0;
        if (context == null) {
            return navigationBarHeight;
        }

        if (!hasNavigationBar(context)) {
            return navigationBarHeight;
        }

        Resources resources = context.getResources();
        int id = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        if (id > 0) {
            navigationBarHeight = resources.getDimensionPixelSize(id);
        }
        return navigationBarHeight;
    }

    public static void pauseWebView(Context context) {
        try {
            // A throwaway WebView is created only to call pauseTimers, which pauses timers for all
            // WebViews in the process; any error is logged and swallowed.
            WebView view = new WebView(context);
            view.pauseTimers();
        } catch (Exception e) {
            Logger.logErrorWithThrowable(TAG, "pauseWebView failed", e);
        }
    }

    public static void pauseAdsDelayed(final ViewGroup adView, final Context context) {
        if (adView == null) return;
        adsPaused = true;
        // The no-argument Handler binds to the calling thread's Looper, so this must be called on
        // a thread that has one, normally the main thread.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The pause runs only if resumeAds did not clear the flag during the 2000 ms
                // delay, and the flag is reset so no pause is recorded as pending.
                if (ViewUtils.getAdsPaused() == true) {
                    ViewUtils.setAdsPaused(false);
                    // Only an AdView is paused, but any non-null ViewGroup still leads to the
                    // WebView timer pause.
                    if (adView instanceof AdView) {
                        ((AdView) adView).pause();
                    }
                    ViewUtils.pauseWebView(context);
                }
            }
        }, 2000);
    }

    public static void showKeyboard(View editText, Context context) {
        // Focus is requested first so that the implicitly shown keyboard targets this view.
        editText.requestFocus();
        ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
    }

    public static void resumeWebView(Context context) {
        try {
            WebView view = new WebView(context);
            view.resumeTimers();
        } catch (Exception e) {
            Logger.logErrorWithThrowable(TAG, "resumeWebView failed", e);
        }
    }

    public static void resumeAds(final ViewGroup adView, Context context) {
        // Clearing the flag first cancels any pause still waiting in pauseAdsDelayed, even when
        // adView is null.
        adsPaused = false;
        if (adView != null) {
            if (adView instanceof AdView) {
                ((AdView) adView).resume();
            }
            // Restarts the process-wide WebView timers stopped by pauseWebView.
            resumeWebView(context);
        }
    }

    public static void applyDrtTextColor(Context context, CrwsTrains.CrwsTrainInfo trainInfo, TextView textView) {
        // Only DRT trains change colour; for other trains the view keeps its current colour.
        if (trainInfo.isDRT()) {
            textView.setTextColor(ContextCompat.getColor(context, R.color.text_secondary_light));
        }
    }

    @SuppressLint("WrongConstant")
    public static void loadArticleAd(String adCode, cz.welnorex.ads.presentation.ui.AdView adView, IAdStateListener l) {
        if (adView != null) {
            // When the stored setting disables ads, the view is hidden with GONE and nothing is
            // loaded; a null adView skips both branches.
            if (!CommonApplication.getInstance().getCommonDb().isAdsEnabled()) {
                adView.setVisibility(View.GONE);
            } else {
                adView.loadAd(adCode, 0, "articleList", null, null, null, false, l, false);
                adView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
        }
    }
}
