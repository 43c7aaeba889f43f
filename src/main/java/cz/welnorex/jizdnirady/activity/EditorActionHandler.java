package cz.welnorex.jizdnirady.activity;

import android.view.KeyEvent;
import android.widget.TextView;

import cz.welnorex.jizdnirady.view.ParamsPassengerLine;

/**
 * Editor action (the keyboard's done key) of the last field of a form, one kind per form:
 * 0 = surname of the account form (saves when saving is enabled), 1 = password of the login form
 * (logs in), 2 = surname of the registration form (registers when enabled), 3 = e-mail of the
 * payment contact (TicketPaymentActivity), 4 = surname of a passenger row (ParamsPassengerLine);
 * for 3 and 4 the key closes the keyboard and leaves the field.
 */
public class EditorActionHandler implements TextView.OnEditorActionListener {
    private final Object owner;
    private final int kind;

    public EditorActionHandler(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        switch (kind) {
            case 0:
                if (((AccountActivity) owner).saveButton.isEnabled()) {
                    ((AccountActivity) owner).saveChanges();
                }
                return false;
            case 1:
                ((LoginActivity) owner).login();
                return true;
            case 2:
                if (((RegistrationActivity) owner).registerButton.isEnabled()) {
                    ((RegistrationActivity) owner).attemptRegistration();
                }
                return false;
            case 3:
                ((TicketPaymentActivity) owner).clearFocusOnEditText(v);
                return false;
            case 4:
                if (((ParamsPassengerLine) owner).getContext() instanceof PassengersActivity) {
                    ((PassengersActivity) ((ParamsPassengerLine) owner).getContext()).clearFocusOnEditText(v);
                }
                return false;
            default:
                return false;
        }
    }
}
