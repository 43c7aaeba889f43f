package cz.welnorex.jizdnirady.activity;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Watches the passengers screen's layout for the soft keyboard: when the visible part of the window
 * shrinks by more than a sixth of the screen the keyboard is shown, and the screen makes room for
 * it; when it grows back the keyboard is hidden.
 */
public class LayoutChangeListener implements ViewTreeObserver.OnGlobalLayoutListener {
    private final PassengersActivity activity;
    private boolean keyboardShown;

    public LayoutChangeListener(PassengersActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGlobalLayout() {
        View root = activity.swipeRefreshLayout.getRootView();
        Rect visible = new Rect();
        root.getWindowVisibleDisplayFrame(visible);
        int screenHeight = root.getHeight();
        int keyboardHeight = screenHeight - visible.bottom;
        boolean shown = keyboardHeight > screenHeight / 6;
        if (shown != keyboardShown) {
            keyboardShown = shown;
            if (shown) {
                activity.onKeyboardShown(keyboardHeight);
            } else {
                activity.onKeyboardHidden();
            }
        }
    }
}
