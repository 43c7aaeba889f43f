package cz.welnorex.jizdnirady.activity;

import android.view.View;

/**
 * Taps of the payment screen: 0 the account header, 1 show the other payment types, 2 the agreement
 * checkbox, 3 the agreement row, 4 remember the card, 5 pay, 6 what to do with the remembered card.
 */
public class ScreenClickListener implements View.OnClickListener {
    private final TicketPaymentActivity activity;
    private final int kind;

    public ScreenClickListener(TicketPaymentActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onClick(View v) {
        activity.onScreenClick(kind);
    }
}
