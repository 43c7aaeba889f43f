/*
 * Binds a navigation screen to its hosting MainActivity and keeps the activity's action bar,
 * shadow, listener order and toolbar in step with whichever screen is visible. onAttach captures
 * the listener and activity, and the resume, pause and hidden-state callbacks call
 * attachToActivity or detachFromActivity. Navigation goes through startNavigation, which stores a
 * NavigationRequest in pendingRequest before asking the activity to set up the action bar. That
 * request is deactivated when setup fails or navigation is reset, and is handed to the activity
 * again on every attach. panelShown limits screen-view reporting to once per visible period.
 */
package app.navigation;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import cz.welnorex.jizdnirady.R;
import cz.welnorex.jizdnirady.activity.MainActivity;
import cz.welnorex.jizdnirady.common.CommonApplication;
import fragments.BaseFragment;
import listeners.FragmentListener;

public class BaseNavigationFragment extends BaseFragment {

    /**
     * Assigned only in onViewCreated, so showMessageRes and isAttachedAndReady depend on the view
     * having been created.
     */
    public Context context;
    public MainActivity mainActivity;
    public FragmentListener listener;
    /**
     * Set in onAttach and cleared by the next onResume.
     */
    public boolean pendingInit;
    /**
     * Cleared on pause and when hidden, so the next visible period reports the screen again.
     */
    public boolean panelShown;
    /**
     * Deactivating leaves the object in place rather than nulling it, and attachToActivity passes
     * it on even when inactive or null.
     */
    public NavigationRequest pendingRequest;

    public int getTitleResId() {
        return R.string.title_journeys;
    }

    public int getMenuResId(int tabIndex) {
        return 0;
    }

    public View.OnClickListener getActionListener() {
        return null;
    }

    public View getHeaderView() {
        return null;
    }

    public String getPanelTag() {
        return null;
    }

    public boolean isHomeFragment() {
        return false;
    }

    public boolean hasBackStack() {
        return false;
    }

    public boolean navigateTo(int tabIndex, String target) {
        return startNavigation(tabIndex, target, false, false);
    }

    /**
     * The request is stored as active before the activity is consulted, and the method returns
     * true only when setupActionBar accepts it. Without an activity, the request stays active and
     * false is returned, so the next attach hands it over. For example, navigateTo(2, "x") stores
     * request (2, active, "x", false, false).
     */
    public boolean startNavigation(
        int tabIndex, String target, boolean clearStack, boolean animated
    ) {
        pendingRequest = new NavigationRequest(tabIndex, true, target, clearStack, animated);
        if (mainActivity != null) {
            if (mainActivity.setupActionBar(
                tabIndex,
                target,
                clearStack,
                animated,
                getActionListener() != null,
                true
            )) {
                return true;
            }
            clearPendingRequest();
        }
        return false;
    }

    /**
     * Only deactivates the request, so the same object is still handed to the activity on later
     * attaches.
     */
    public void resetNavigation() {
        if (pendingRequest != null) {
            pendingRequest.setActive(false);
        }
        if (mainActivity != null) {
            mainActivity.resetActionBar();
        }
    }

    /** The screen's hint is its request: shown while the screen is on top, again when it comes back. */
    @Override
    public void showHint(int hintId, String text, boolean arrow, boolean arrowUp) {
        startNavigation(hintId, text, arrow, arrowUp);
    }

    @Override
    public void hideHint() {
        resetNavigation();
    }

    /**
     * context comes from onViewCreated, while mainActivity comes from onAttach.
     */
    public boolean isAttachedAndReady() {
        return !isDetached() && context != null && mainActivity != null;
    }

    /**
     * Being a non-static inner class, each instance keeps a reference to the fragment that created
     * it.
     */
    public class NavigationRequest {

        public int requestCode;
        public boolean active;
        public String target;
        public boolean clearStack;
        public boolean animated;

        public NavigationRequest(
            int requestCode, boolean active, String target, boolean clearStack, boolean animated
        ) {
            this.requestCode = requestCode;
            this.active = active;
            this.target = target;
            this.clearStack = clearStack;
            this.animated = animated;
        }

        public int getRequestCode() {
            return requestCode;
        }

        public String getTarget() {
            return target;
        }

        public boolean isAnimated() {
            return animated;
        }

        public boolean isClearStack() {
            return clearStack;
        }

        public boolean isActive() {
            return active;
        }

        public void setActive(boolean active) {
            this.active = active;
        }
    }

    public void showMessageRes(int resId, int length) {
        showMessage(context.getString(resId), length);
    }

    /**
     * Needs mainActivity to be set; unlike the lifecycle helpers, this method does not check it
     * for null.
     */
    public void showMessageText(CharSequence messageText, int length) {
        mainActivity.showCustomToast(messageText, length);
    }

    public void showMessage(String messageText, int length) {
        mainActivity.showCustomToast(messageText, length);
    }

    // Reports this screen once while the fragment is the visible one.
    public final void attachIfVisible() {
        // The null check must come before isActiveFragment, which dereferences mainActivity
        // without checking it.
        if (!panelShown && mainActivity != null && !isHidden() && isActiveFragment()) {
            CommonApplication.getInstance().getEngineHolder().sendScreenView(mainActivity, getPanelTag());
            panelShown = true;
        }
    }

    /**
     * Returns true when the visible fragment is this one or any of its ancestors, so a child
     * nested inside the visible screen also counts.
     */
    public final boolean isActiveFragment() {
        Fragment visibleFragment = mainActivity.getVisibleFragment();
        if (visibleFragment == null) {
            return false;
        }
        if (visibleFragment == this) {
            return true;
        }
        Fragment parentFragment = getParentFragment();
        while (parentFragment != null) {
            if (parentFragment == visibleFragment) {
                return true;
            }
            parentFragment = parentFragment.getParentFragment();
        }
        return false;
    }

    public void dispatchFragment(Fragment fragment) {
        if (listener != null && fragment != null) {
            listener.showFragment(fragment);
        }
    }

    public void detachFromActivity() {
        if (mainActivity != null) {
            mainActivity.removeListener(this);
        }
    }

    /**
     * Reports the screen before touching the activity, then moves this listener to the top;
     * detachFromActivity removes it again.
     */
    public void attachToActivity() {
        attachIfVisible();
        if (mainActivity != null) {
            mainActivity.setShadowVisible(isHomeFragment());
            mainActivity.handleNavigationTarget(pendingRequest);
            mainActivity.moveListenerToTop(this);
            mainActivity.updateToolbar();
        }
    }

    /** Vertical offset of the toolbar for the screen's header of the given type; 0 keeps it. */
    public int getToolbarOffset(int type) {
        return 0;
    }

    /** The screen leaves the stack; apiError tells that its data could not be loaded. */
    public void notifyDetachedOverride(boolean apiError) {
        notifyDetached();
    }

    public void notifyDetached() {
        if (listener != null) {
            listener.closeFragment();
        }
    }

    public void clearPendingRequest() {
        if (pendingRequest != null) {
            pendingRequest.setActive(false);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Either field stays null when its type check fails, and the guarded methods then do
        // nothing.
        if (context instanceof FragmentListener) {
            listener = (FragmentListener) context;
        }
        if (getActivity() instanceof MainActivity) {
            mainActivity = (MainActivity) getActivity();
        }
        // The first onResume after attaching runs the full attachToActivity, as every later one
        // does for a shown screen (onPause detaches).
        pendingInit = true;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The early return keeps a hidden screen from re-attaching.
        if (hidden) {
            panelShown = false;
            detachFromActivity();
            return;
        }
        attachToActivity();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first resume attaches even when hidden; later resumes attach only when the fragment
        // is shown.
        if (pendingInit) {
            pendingInit = false;
            attachToActivity();
            return;
        }
        if (!isHidden()) {
            attachToActivity();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        panelShown = false;
        detachFromActivity();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        context = getContext();
    }
}
