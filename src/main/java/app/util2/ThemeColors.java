package app.util2;

import cz.welnorex.jizdnirady.R;

public abstract class ThemeColors {
    public static int getBackgroundColor(boolean z) {
        return z ? R.color.background_color_light : R.color.background_color_dark;
    }
}
