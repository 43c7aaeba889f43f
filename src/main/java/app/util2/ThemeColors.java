package app.util2;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;

import androidx.core.graphics.ColorUtils;

import cz.welnorex.jizdnirady.R;

public abstract class ThemeColors {
    public static int getBackgroundColor(boolean z) {
        return z ? R.color.background_color_light : R.color.background_color_dark;
    }

    /** The colour a theme attribute resolves to, defaultColor when the theme does not set it. */
    public static int getColor(Context context, int attr, int defaultColor) {
        TypedValue value = new TypedValue();
        if (!context.getTheme().resolveAttribute(attr, value, true)) {
            return defaultColor;
        }
        if (value.resourceId != 0) {
            return context.getResources().getColor(value.resourceId, context.getTheme());
        }
        return value.data;
    }

    /** overlayColor laid over backgroundColor with the given alpha (0 to 1). */
    public static int blendColors(int backgroundColor, int overlayColor, float overlayAlpha) {
        int alpha = Math.round(Color.alpha(overlayColor) * overlayAlpha);
        return layerColors(backgroundColor, ColorUtils.setAlphaComponent(overlayColor, alpha));
    }

    /** overlayColor laid over backgroundColor with its own alpha. */
    public static int layerColors(int backgroundColor, int overlayColor) {
        return ColorUtils.compositeColors(overlayColor, backgroundColor);
    }
}
