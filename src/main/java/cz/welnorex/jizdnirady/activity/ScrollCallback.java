package cz.welnorex.jizdnirady.activity;

import android.view.View;

/** Scrolls the payment form to its end, where the agreement and the card options are. */
public class ScrollCallback implements Runnable {
    private final TicketPaymentActivity activity;

    public ScrollCallback(TicketPaymentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.scrollView.fullScroll(View.FOCUS_DOWN);
    }
}
