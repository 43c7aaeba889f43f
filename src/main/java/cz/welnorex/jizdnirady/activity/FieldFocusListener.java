package cz.welnorex.jizdnirady.activity;

import android.view.View;

/**
 * Focus of a text field of a form, one kind per field. TicketPaymentActivity: 0 = name, 1 = surname
 * (the clear button shows while the field has focus and text). LoginActivity: 0 = e-mail, 1 = password.
 */
public class FieldFocusListener implements View.OnFocusChangeListener {
    private final Object owner;
    private final int kind;

    public FieldFocusListener(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (owner instanceof TicketPaymentActivity) {
            ((TicketPaymentActivity) owner).onFieldFocusChanged(kind, hasFocus);
        } else if (owner instanceof LoginActivity) {
            ((LoginActivity) owner).onFieldChanged(kind, false);
        }
    }
}
