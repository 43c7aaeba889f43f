package cz.welnorex.jizdnirady.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

/**
 * Text of a field of a form changed, one kind per field. LoginActivity: see onFieldChanged.
 * AccountActivity: 0 password again, 1 name, 2 surname, 3 e-mail, 4 current password, 5 new
 * password; RegistrationActivity: 0 name, 1 surname, 2 e-mail, 3 password, 4 password again. The
 * form's save or register button follows, and the field's clear button shows while it has focus
 * and text.
 */
public class FieldTextWatcher implements TextWatcher {
    private final Object owner;
    private final int kind;

    public FieldTextWatcher(Object owner, int kind) {
        this.owner = owner;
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
        if (owner instanceof LoginActivity) {
            ((LoginActivity) owner).onFieldChanged(kind, true);
        } else if (owner instanceof AccountActivity) {
            AccountActivity a = (AccountActivity) owner;
            a.updateSaveButtonState();
            EditText[] fields = {a.passwordConfirmField, a.nameField, a.surnameField, a.emailField, a.oldPasswordField, a.passwordField};
            View[] buttons = {a.clearPasswordConfirmButton, a.clearNameButton, a.clearSurnameButton, a.clearEmailButton, a.clearOldPasswordButton, a.clearPasswordButton};
            showClearButton(fields[kind], buttons[kind]);
        } else if (owner instanceof RegistrationActivity) {
            RegistrationActivity r = (RegistrationActivity) owner;
            r.updateRegisterButton();
            EditText[] fields = {r.nameField, r.surnameField, r.emailField, r.passwordField, r.passwordConfirmField};
            View[] buttons = {r.clearNameButton, r.clearSurnameButton, r.clearEmailButton, r.clearPasswordButton, r.clearPasswordConfirmButton};
            showClearButton(fields[kind], buttons[kind]);
        }
    }

    static void showClearButton(EditText field, View clearButton) {
        clearButton.setVisibility(field.hasFocus() && field.length() > 0 ? View.VISIBLE : View.INVISIBLE);
    }
}
