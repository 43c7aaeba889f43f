package cz.welnorex.jizdnirady.view;

import android.view.animation.Interpolator;

import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

/**
 * The easing of the ripple's growth: fast at the start, slowing towards the end.
 */
public final class InterpolatorFactory {

    public static Interpolator create() {
        return new FastOutSlowInInterpolator();
    }
}
