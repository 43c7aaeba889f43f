/*
 * Declares what a revealable view provides: start and end hooks, drawing, opacity, and getters and
 * setters for its reveal circle, scrim colour and overlay drawable. RevealInfo holds the circle.
 * RevealInfoProperty lets ObjectAnimator get and set the circle on a widget, and
 * RevealInfoEvaluator interpolates between two circles. An animator built from both REVEAL_INFO
 * constants therefore drives setRevealInfo.
 */
package app.circularreveal;

import android.animation.TypeEvaluator;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.Property;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * A view that can be revealed by a growing circle, with a scrim and an overlay drawable drawn
 * over its content while the reveal runs.
 */
public interface CircularRevealWidget extends CircularRevealHelper.RevealHost {

    void onRevealStart();

    void onRevealEnd();

    void draw(@NonNull Canvas canvas);

    boolean isOpaque();

    @Nullable
    RevealInfo getRevealInfo();

    void setRevealInfo(@Nullable RevealInfo revealInfo);

    @ColorInt
    int getCircularRevealScrimColor();

    void setCircularRevealScrimColor(@ColorInt int color);

    @Nullable
    Drawable getCircularRevealOverlayDrawable();

    void setCircularRevealOverlayDrawable(@Nullable Drawable drawable);

    /** Centre and radius of the reveal circle; an infinite radius means fully revealed. */
    class RevealInfo {

        /**
         * isInvalid compares exactly against this value, so only a radius equal to Float.MAX_VALUE
         * itself counts, not one interpolated near it.
         */
        public static final float INVALID_RADIUS = Float.MAX_VALUE;

        public float centerX;
        public float centerY;
        public float radius;

        public RevealInfo(float centerX, float centerY, float radius) {
            this.centerX = centerX;
            this.centerY = centerY;
            this.radius = radius;
        }

        /**
         * Copies the three numbers, so later changes to other do not reach the copy.
         */
        public RevealInfo(@NonNull RevealInfo other) {
            this(other.centerX, other.centerY, other.radius);
        }

        public void set(float centerX, float centerY, float radius) {
            this.centerX = centerX;
            this.centerY = centerY;
            this.radius = radius;
        }

        public void set(@NonNull RevealInfo other) {
            set(other.centerX, other.centerY, other.radius);
        }

        public boolean isInvalid() {
            return radius == INVALID_RADIUS;
        }
    }

    /** The reveal info of a widget, for ObjectAnimator. */
    class RevealInfoProperty extends Property<CircularRevealWidget, RevealInfo> {

        public static final Property<CircularRevealWidget, RevealInfo> REVEAL_INFO = new RevealInfoProperty("circularReveal");

        private RevealInfoProperty(String name) {
            super(RevealInfo.class, name);
        }

        @Override
        public RevealInfo get(CircularRevealWidget object) {
            return object.getRevealInfo();
        }

        @Override
        public void set(CircularRevealWidget object, RevealInfo value) {
            // Under RevealInfoEvaluator, the value handed in is that evaluator's single shared
            // object, which the next frame overwrites.
            object.setRevealInfo(value);
        }
    }

    /** Moves centre and radius linearly from one reveal info to another. */
    class RevealInfoEvaluator implements TypeEvaluator<RevealInfo> {

        /**
         * One evaluator is shared by all animators, so all of them write into the same RevealInfo
         * below.
         */
        public static final TypeEvaluator<RevealInfo> REVEAL_INFO = new RevealInfoEvaluator();

        /**
         * Reused as the result of every evaluate call, so a returned value stays valid only until
         * the next call.
         */
        private final RevealInfo revealInfo = new RevealInfo(0, 0, 0);

        @Override
        public RevealInfo evaluate(float fraction, RevealInfo startValue, RevealInfo endValue) {
            // Centre x, centre y and radius each move linearly: with start radius 0, end radius
            // 100 and fraction 0.25, the radius is 0 + 0.25 × 100 = 25.
            revealInfo.set(
                    startValue.centerX + fraction * (endValue.centerX - startValue.centerX),
                    startValue.centerY + fraction * (endValue.centerY - startValue.centerY),
                    startValue.radius + fraction * (endValue.radius - startValue.radius));
            return revealInfo;
        }
    }
}
