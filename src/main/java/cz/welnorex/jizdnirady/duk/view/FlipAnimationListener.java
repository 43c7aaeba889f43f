/*
 * Mirrors both train images on every repeat of the time-strip scroll animation; the other
 * callbacks do nothing.
 */
package cz.welnorex.jizdnirady.duk.view;

import android.animation.Animator;

/**
 * Listener of trains images animation.
 */
public class FlipAnimationListener implements Animator.AnimatorListener {
    public final DukTicketDetailView detailView;

    public FlipAnimationListener(DukTicketDetailView detailView) {
        this.detailView = detailView;
    }

    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
        // Under REVERSE mode each repeat is a change of direction. The first image's scale decides
        // the new value, and both images get the same one, so they always stay in step.
        if (DukTicketDetailView.getTrainsFirstImage(detailView).getScaleX() < 0.0f) {
            DukTicketDetailView.getTrainsFirstImage(detailView).setScaleX(1.0f);
            DukTicketDetailView.getTrainsSecondImage(detailView).setScaleX(1.0f);
        } else {
            DukTicketDetailView.getTrainsFirstImage(detailView).setScaleX(-1.0f);
            DukTicketDetailView.getTrainsSecondImage(detailView).setScaleX(-1.0f);
        }
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }
}
