/*
 * Listens to application lifecycle callbacks and adds an EldaVoView banner to the decor view of
 * each created activity that passes its name filter. The banners map has weak activity keys and
 * resumedActivity is a weak reference, so neither keeps an activity alive. Installer keeps one
 * manager in a static field. Installing again swaps the config and the filter and reapplies them
 * only to the resumed activity, adding or removing its banner. A null config makes showBanner do
 * nothing.
 */
package app.eldavo;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.core.view.GravityCompat;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

/**
 * Adds a EldaVoView to the decor view of each allowed activity when it is created.
 */
public class BannerManager implements Application.ActivityLifecycleCallbacks {

    public static Installer sInstance = new Installer();
    public BannerConfig config;
    public final WeakHashMap<Activity, EldaVoView> banners = new WeakHashMap<>();
    /**
     * Starts empty, so get() returns null until some activity resumes.
     */
    public WeakReference<Activity> resumedActivity = new WeakReference<>(null);

    /**
     * A null list allows every activity. Otherwise, when includeListed is true only the listed
     * simple class names are allowed, and when it is false every activity except those is allowed.
     */
    public String[] activityNames;
    public boolean includeListed;

    public BannerManager(Application application, BannerConfig config, boolean includeListed,
                          String... activityNames) {
        this.config = config;
        application.registerActivityLifecycleCallbacks(this);
        setFilter(includeListed, activityNames);
    }

    /**
     * Reuses a tracked banner that is still attached and updates its text, colours and gravity in
     * place. Otherwise it clears any stale banner and adds a new square one at a top corner.
     * GravityCompat START and END follow the layout direction.
     */
    public final void showBanner(Activity activity) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        BannerConfig localConfig = config;
        if (localConfig == null) {
            return;
        }
        EldaVoView existing = banners.get(activity);

        if (existing != null) {
            if (existing.getParent() != null) {
                // Banner already attached: update it in place.
                applyConfig(existing, localConfig);
                if (existing.getLayoutParams() instanceof FrameLayout.LayoutParams) {
                    ((FrameLayout.LayoutParams) existing.getLayoutParams()).gravity =
                            (localConfig.getGravity() == BannerGravity.END)
                                    ? (GravityCompat.END | Gravity.TOP)
                                    : (GravityCompat.START | Gravity.TOP);
                }
                existing.requestLayout();
                existing.invalidate();

                return;


            }
        }
        // When the map has no entry, this also removes any untracked EldaVoView children left in
        // the decor view, so the new banner is not stacked on an old one.
        removeBanner(activity);
        EldaVoView banner = new EldaVoView(activity, null);
        applyConfig(banner, localConfig);
        // getDimensionPixelOffset truncates the dimension to whole pixels, and the same value is
        // used for both width and height.
        int size = activity.getResources().getDimensionPixelOffset(EldaVoResources.debug_banner_default_size);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size);
        //top point start or end
        params.gravity = (localConfig.getGravity() == BannerGravity.END)
                ? (GravityCompat.END | Gravity.TOP)
                : (GravityCompat.START | Gravity.TOP);

        decor.addView(banner, params);
        banners.put(activity, banner);
    }


    public static void applyConfig(EldaVoView view, BannerConfig config) {
        view.setBannerText(config.getText(), config.getTextColor());
        view.setBannerColor(config.getBackgroundColor());
        view.setBannerGravity(config.getGravity());
    }


    /**
     * Matches on getSimpleName, so classes with the same name in different packages both match.
     * Example: names {"MainActivity"} with includeListed false gives listed true, and false ==
     * true is false, so MainActivity is hidden. With an empty array, listed is always false:
     * includeListed false allows all activities and includeListed true allows none.
     */
    public final boolean isActivityAllowed(Activity activity) {
        if (activityNames == null) {
            return true;
        }
        boolean listed = false;
        for (String activityName : activityNames) {
            if (activityName.equals(activity.getClass().getSimpleName())) {
                listed = true;
                break;
            }
        }
        return includeListed == listed;
    }


    /**
     * A tracked banner is removed from whatever parent it has. Otherwise the decor view is scanned
     * from the last child down, so removeViewAt does not shift the indices still to be visited.
     */
    public final void removeBanner(Activity activity) {
        EldaVoView banner = banners.remove(activity);
        if (banner != null) {
            ViewGroup decor = (ViewGroup) banner.getParent();
            if (decor != null) {
                decor.removeView(banner);
            }
        } else {
            ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
            for (int i = decor.getChildCount() - 1; i >= 0; i--) {
                if (decor.getChildAt(i) instanceof EldaVoView) {
                    decor.removeViewAt(i);
                }
            }
        }
    }


    public void setFilter(boolean includeListed, String... activityNames) {
        this.includeListed = includeListed;
        this.activityNames = activityNames;
    }

    /**
     * Only the resumed activity is updated. Other live activities keep their old banner state
     * until they are created again.
     */
    public final void refreshCurrent() {
        Activity activity = resumedActivity.get();
        if (activity == null) {
            return;
        }
        if (!isActivityAllowed(activity)) {
            removeBanner(activity);
        } else {
            showBanner(activity);
        }
    }


    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        if (!isActivityAllowed(activity)) {
            return;
        }
        showBanner(activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Removes the entry at once instead of waiting for the weak key to be cleared by garbage
        // collection.
        banners.remove(activity);
        if (resumedActivity.get() == activity) {
            // Drop the reference to the destroyed activity.
            resumedActivity = new WeakReference<>(null);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {
        resumedActivity = new WeakReference<>(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    public static final class Installer {

        public static BannerManager instance;

        /**
         * Passes no names, so the filter list is an empty array and, with includeListed false,
         * every activity is allowed.
         */
        public void install(Application application, BannerConfig config) {
            installWithFilter(application, config, false);
        }

        public void installWithFilter(Application application, BannerConfig config,
                               boolean includeListed, String... activityNames) {
            // Only the first call builds a manager and registers it for lifecycle callbacks. Later
            // calls reuse it, so the callbacks are not registered twice.
            if (instance == null) {
                instance = new BannerManager(application, config, includeListed, activityNames);
            } else {
                instance.config = config;
                instance.setFilter(includeListed, activityNames);
                instance.refreshCurrent();
            }
        }
    }


}
