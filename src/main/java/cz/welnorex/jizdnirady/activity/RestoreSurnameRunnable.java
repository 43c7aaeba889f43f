package cz.welnorex.jizdnirady.activity;

import android.os.Bundle;

/**
 * Puts the saved surname back into the payment screen's field after recreation (posted, so it comes
 * after the views restored their own state), keeping the colour of text filled in for the user.
 */
public class RestoreSurnameRunnable implements Runnable {
    private final TicketPaymentActivity activity;
    private final TicketPaymentActivity.SavedState state;
    private final Bundle bundle;

    public RestoreSurnameRunnable(TicketPaymentActivity activity, TicketPaymentActivity.SavedState state, Bundle bundle) {
        this.activity = activity;
        this.state = state;
        this.bundle = bundle;
    }

    @Override
    public void run() {
        if (state != null) {
            activity.restoreField(activity.surnameInput, state.surname, bundle.getBoolean("IS_FROM_AUTOFILL"));
        }
    }
}
