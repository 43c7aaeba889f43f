package cz.welnorex.jizdnirady.activity;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Typing in the payment screen's e-mail (0), phone (1), name (2) or surname (3): the field is the
 * user's own now (no longer filled in from the account), and its clear button follows its text.
 */
public class TextChangeListener implements TextWatcher {
    private final TicketPaymentActivity activity;
    private final int kind;

    public TextChangeListener(TicketPaymentActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        activity.onContactTextChanged(kind, s.toString());
    }
}
