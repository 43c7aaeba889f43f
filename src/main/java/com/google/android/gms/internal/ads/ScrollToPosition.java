package com.google.android.gms.internal.ads;

import cz.welnorex.jizdnirady.fragment.FjParamFragment;

/**
 * The journey form's posted scroll (9): its scroll view goes to the given position.
 */
public class ScrollToPosition implements Runnable {
    private final FjParamFragment fragment;
    private final int position;
    private final int id;

    public ScrollToPosition(FjParamFragment fragment, int position, int id) {
        this.fragment = fragment;
        this.position = position;
        this.id = id;
    }

    @Override
    public void run() {
        if (id == 9 && fragment.scrollView != null) {
            fragment.scrollView.scrollTo(0, position);
        }
    }
}
