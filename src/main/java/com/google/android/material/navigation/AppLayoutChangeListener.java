package com.google.android.material.navigation;

import android.view.View;

import cz.welnorex.jizdnirady.activity.RegionalTicketsActivity;

/**
 * Layout-change listeners of the app, the case chosen by a number: 1 is the top rows of the
 * regional tickets screen.
 */
public final class AppLayoutChangeListener implements View.OnLayoutChangeListener {

  public final Object target;
  public final int id;

  public AppLayoutChangeListener(Object target, int id) {
    this.target = target;
    this.id = id;
  }

  @Override
  public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
    switch (id) {
      case 1:
        ((RegionalTicketsActivity) target).onTopRowsLayoutChanged(bottom - top, oldBottom - oldTop);
        break;
      default:
        throw new IllegalStateException("Unknown listener " + id);
    }
  }
}
