package cz.welnorex.jizdnirady.activity;

import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

/**
 * Keeps a screen's content clear of the system bars and the keyboard: the view's own padding plus
 * their insets at the sides and the bottom. The insets are passed on unconsumed.
 */
public class InsetsPaddingListener implements OnApplyWindowInsetsListener {
    private final int left, top, right, bottom;

    public InsetsPaddingListener(Object owner, int left, int top, int right, int bottom, int kind) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
        Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.ime());
        v.setPadding(left + bars.left, top, right + bars.right, bottom + bars.bottom);
        return insets;
    }
}
