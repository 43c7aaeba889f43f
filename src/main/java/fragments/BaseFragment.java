package fragments;

import android.content.Context;
import android.widget.Toast;

import cz.welnorex.jizdnirady.activity.base.BaseActivity;
import cz.welnorex.jizdnirady.activity.base.BaseActivityWithActionBar;

import navigation.OnBackPressedListener;

/**
 * Base of the app's screen fragments: visibility hooks, Back, toasts and the activity's hints.
 */
public class BaseFragment extends DeferredRunFragment implements OnBackPressedListener {

    private boolean shown;

    /** Called when the fragment becomes visible: resumed and not hidden. */
    public void onFragmentShown() {
    }

    /** Called when the fragment stops being visible: paused or hidden. */
    public void onFragmentHidden() {
    }

    /** Same moment as onFragmentShown. */
    public void onFragmentResume() {
    }

    /** Same moment as onFragmentHidden. */
    public void onFragmentPause() {
    }

    private void updateShown() {
        boolean visible = isResumed() && !isHidden();
        if (visible != shown) {
            shown = visible;
            if (visible) {
                onFragmentShown();
                onFragmentResume();
            } else {
                onFragmentHidden();
                onFragmentPause();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        updateShown();
    }

    @Override
    public void onPause() {
        super.onPause();
        updateShown();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        updateShown();
    }

    /** True between onFragmentShown and onFragmentHidden. */
    public boolean isFragmentVisible() {
        return shown;
    }

    /** Asked by the activity on Back; true when the fragment consumed it. */
    @Override
    public boolean onBackPressed() {
        return false;
    }

    /** Name of the screen in the analytics. */
    public String getScreenName() {
        return getClass().getSimpleName();
    }

    /** Title of the screen shown in the toolbar, 0 for none. */
    public int getTitleRes() {
        return 0;
    }

    /** True while the screen picks a journey back for a ticket already bought. */
    public boolean isBackTicketMode() {
        return false;
    }

    public Context getContext2() {
        return getContext();
    }

    // ---- hints of the activity (BaseActivityWithActionBar.showTip) ----

    public void showHint(int hintId, String text, boolean arrow, boolean arrowUp) {
        if (getActivity() instanceof BaseActivityWithActionBar) {
            ((BaseActivityWithActionBar) getActivity()).showTip(hintId, text, arrow, arrowUp, true);
        }
    }

    public void showActionHint(int hintId, String text, boolean arrow, boolean arrowUp) {
        showHint(hintId, text, arrow, arrowUp);
    }

    public void showTransientHint(int hintId, String text) {
        showHint(hintId, text, false, false);
    }

    public void hideHint() {
        if (getActivity() instanceof BaseActivityWithActionBar) {
            ((BaseActivityWithActionBar) getActivity()).hideTip();
        }
    }

    // ---- toasts through the activity ----

    public void showErrorMessage(CharSequence text, int length) {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).showToast(text, length);
        } else if (getActivity() != null) {
            Toast.makeText(getActivity(), text, length).show();
        }
    }

    public void showErrorDialog(int textRes, int length) {
        showErrorMessage(getString(textRes), length);
    }

    public void showMessage(int length, String text) {
        showErrorMessage(text, length);
    }
}
