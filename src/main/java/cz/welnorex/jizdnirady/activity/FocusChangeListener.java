package cz.welnorex.jizdnirady.activity;

import android.view.View;

/** Focus of the payment screen's e-mail (0) or phone (1): the clear button shows while it is edited. */
public class FocusChangeListener implements View.OnFocusChangeListener {
    private final TicketPaymentActivity activity;
    private final int kind;

    public FocusChangeListener(TicketPaymentActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        activity.onFieldFocusChanged(kind + 2, hasFocus);
    }
}
