/*
 * Makes both validity text views visible; applyTwoLineDates posts it 200 ms after the dates are
 * written.
 */
package cz.welnorex.jizdnirady.duk.view;

import android.view.View;

/**
 * Runnable making the validity text views visible.
 */
public class ShowTimeViewsRunnable implements Runnable {
    public final DukTicketDetailView detailView;

    public ShowTimeViewsRunnable(DukTicketDetailView detailView) {
        this.detailView = detailView;
    }

    @Override
    public void run() {
        DukTicketDetailView.getValidSinceText(detailView).setVisibility(View.VISIBLE);
        DukTicketDetailView.getValidUntilText(detailView).setVisibility(View.VISIBLE);
    }
}
