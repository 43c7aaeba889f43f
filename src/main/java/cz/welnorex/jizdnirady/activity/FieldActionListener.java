/*
 * One click listener handles five payment-screen views, and the kind given at construction picks
 * the action; any other kind does nothing.
 */
package cz.welnorex.jizdnirady.activity;

import android.view.View;

/**
 * Taps around the payment screen's fields: 0 the agreement text ticks its checkbox, 1-4 clear the
 * name, surname, e-mail or phone.
 */
public class FieldActionListener implements View.OnClickListener {
    private final TicketPaymentActivity activity;
    private final int kind;

    public FieldActionListener(TicketPaymentActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onClick(View v) {
        switch (kind) {
            case 0:
                // toggle flips the box, so a second tap on the text unticks it again.
                activity.agreementCheckBox.toggle();
                break;
            case 1:
                // Setting empty text fires the field's text watchers, just as deleting it by hand
                // would.
                activity.nameInput.setText("");
                break;
            case 2:
                activity.surnameInput.setText("");
                break;
            case 3:
                activity.emailInput.setText("");
                break;
            case 4:
                activity.phoneInput.setText("");
                break;
            default:
                break;
        }
    }
}
