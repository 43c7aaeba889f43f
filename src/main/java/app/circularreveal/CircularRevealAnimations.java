package app.circularreveal;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.ViewAnimationUtils;

/**
 * Only static factories that pair the reveal-info animation with the platform circular clip.
 */
public abstract class CircularRevealAnimations {

    /**
     * Composes an Animator that will perform a circular reveal or conceal of a View.
     *
     * @param view The view to animate.
     * @param centralX The x-coordinate of the center of the reveal circle.
     * @param centralY The y-coordinate of the center of the reveal circle.
     * @param targetRadius The radius of the reveal circle.
     * @return The animator.
     */
    public static Animator createRevealAnimator(
            final CircularRevealWidget view,
            final float centralX,
            final float centralY,
            float targetRadius) {
        // Create the reveal radius animator
        Animator revealAnimator =
                ObjectAnimator.ofObject(
                        view,
                        CircularRevealWidget.RevealInfoProperty.REVEAL_INFO,
                        CircularRevealWidget.RevealInfoEvaluator.REVEAL_INFO,
                        new CircularRevealWidget.RevealInfo(centralX, centralY, targetRadius));

        // Create the circular reveal animator
        final CircularRevealWidget.RevealInfo revealInfo = view.getRevealInfo();
        // The platform clip needs a start radius, so a reveal info must already be set on the
        // widget. The property animator above has a single end value, so it also takes its start
        // value from the widget.
        if (revealInfo == null) {
            throw new IllegalStateException(
                    "Caller must set a non-null RevealInfo before calling this.");
        }
        float startRadius = revealInfo.radius;
        // The centre is truncated to int because the platform API takes pixel coordinates; 10.7
        // becomes 10.
        Animator animator =
                ViewAnimationUtils.createCircularReveal(
                        (View) view, (int) centralX, (int) centralY, startRadius, targetRadius);

        // Set them to be played together
        AnimatorSet animatorSet = new AnimatorSet();
        // Both run in one set so that the stored reveal info and the platform clip advance
        // together and end at the same radius.
        animatorSet.playTogether(revealAnimator, animator);
        return animatorSet;
    }

    /**
     * Composes a Listener that should be attached to the reveal animator {@link #createRevealAnimator(CircularRevealWidget,
     * float, float, float)}.
     *
     * @param view The view to animate.
     * @return The listener.
     */
    public static Animator.AnimatorListener createRevealListener(final CircularRevealWidget view) {
        // Attach this listener so the widget learns when a reveal starts and ends.
        return new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animator) {
                view.onRevealStart();
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                view.onRevealEnd();
            }
        };
    }
}
