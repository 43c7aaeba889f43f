/*
 * Builds a themed Context for a view from its XML attributes. wrapContextWithStyles resolves
 * materialThemeOverlay through the attributes, defStyleAttr and defStyleRes. If the overlay is
 * nonzero and the context is not already a ContextThemeWrapper with that theme id, it wraps the
 * context with the overlay. It then applies the extra style attributes and finally the view's own
 * theme attribute to the wrapper's theme. Otherwise the original context is returned.
 */
package ui.theme;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.R;
import androidx.appcompat.view.ContextThemeWrapper;



public abstract class ThemeOverlays {
    public static final int[] themeAttrs = new int[] {
        android.R.attr.theme,
        R.attr.theme
    };

    public static final int[] overlayAttrs = new int[] {
        com.google.android.material.R.attr.materialThemeOverlay
    };

    /**
     * android:theme wins over the AppCompat theme attribute, and the result is 0 when neither is
     * set.
     */
    public static int resolveThemeId(Context context, AttributeSet attridutes) {
        TypedArray a = context.obtainStyledAttributes(attridutes, themeAttrs);
        int androidThemeId = a.getResourceId(0, 0);
        int appThemeId = a.getResourceId(1, 0);
        // The TypedArray is recycled only after both ids have been read from it.
        a.recycle();
        return androidThemeId != 0 ? androidThemeId : appThemeId;
    }

    public static int[] resolveResourceIds(Context context, AttributeSet attributes, int resourceIds[], int defStyleAttr, int defStyleRes) {
        int[] result = new int[resourceIds.length];
        // An empty id array skips the lookup and returns an empty result, and unresolved entries
        // stay 0.
        if (resourceIds.length > 0) {
            TypedArray a = context.obtainStyledAttributes(attributes, resourceIds, defStyleAttr, defStyleRes);
            for (int i = 0; i < resourceIds.length; i++) {
                result[i] = a.getResourceId(i, 0);
            }
            a.recycle();
        }
        return result;
    }

    public static int resolveOverlayId(Context context, AttributeSet attributes, int defStyleAttr, int defStyleRes) {
        int[] resolvedIds = resolveResourceIds(context, attributes, overlayAttrs, defStyleAttr, defStyleRes);
        // overlayAttrs has exactly one entry, so index 0 is the overlay.
        return resolvedIds[0];
    }

    public static Context wrapContext(Context context, AttributeSet attributes, int defStyleAttr, int defStyleRes) {
        return wrapContextWithStyles(context, attributes, defStyleAttr, defStyleRes, new int[0]);
    }

    public static Context wrapContextWithStyles(Context context, AttributeSet attributes, int defStyleAttr, int defStyleRes, int[] styleResIds) {
        int overlayId = resolveOverlayId(context, attributes, defStyleAttr, defStyleRes);
        // This check stops a context that is already themed with the same overlay from being
        // wrapped a second time.
        boolean alreadyWrapped = context instanceof ContextThemeWrapper &&
                ((ContextThemeWrapper) context).getThemeResId() == overlayId;
        if (overlayId != 0 && !alreadyWrapped) {
            Context themedContext = new ContextThemeWrapper(context, overlayId);

            // Styles are resolved against the original context and applied to the wrapper's theme
            int[] resolvedIds = resolveResourceIds(context, attributes, styleResIds, defStyleAttr, defStyleRes);
            for (int styleResId : resolvedIds) {
                if (styleResId != 0) {
                    // With force set to true, each style overrides values already in the theme.
                    themedContext.getTheme().applyStyle(styleResId, true);
                }
            }

            // The view's own theme is applied last, so it overrides both the overlay and the extra
            // styles.
            int fallbackThemeId = resolveThemeId(context, attributes);
            if (fallbackThemeId != 0) {
                themedContext.getTheme().applyStyle(fallbackThemeId, true);
            }
            return themedContext;
        }
        return context;
    }
}
