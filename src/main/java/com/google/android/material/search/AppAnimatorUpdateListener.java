package com.google.android.material.search;

import android.animation.ValueAnimator;

import cz.welnorex.jizdnirady.activity.RegionalTicketsActivity;
import cz.welnorex.jizdnirady.view.TicketCardBackgroundView;

/**
 * Animation update listeners of the app, the case chosen by a number: 6 moves the region header
 * of the regional tickets screen, 7 the progress of a ticket card.
 */
public final class AppAnimatorUpdateListener implements ValueAnimator.AnimatorUpdateListener {

  public final Object target;
  public final int id;

  public AppAnimatorUpdateListener(Object target, int id) {
    this.target = target;
    this.id = id;
  }

  @Override
  public void onAnimationUpdate(ValueAnimator animation) {
    switch (id) {
      case 6:
        ((RegionalTicketsActivity) target).onRegionHeaderMoved();
        break;
      case 7: {
        TicketCardBackgroundView view = (TicketCardBackgroundView) target;
        view.progress = (Float) animation.getAnimatedValue();
        view.invalidate();
        break;
      }
      default:
        throw new IllegalStateException("Unknown listener " + id);
    }
  }
}
