package cz.welnorex.jizdnirady.activity;

import android.view.View;
import android.widget.EditText;

/**
 * Focus of a field of the registration form, one kind per field: 0 password again, 1 name,
 * 2 surname, 3 e-mail, 4 password. The field's clear button shows while it has focus and text.
 */
public class FieldStateListener implements View.OnFocusChangeListener {
    private final RegistrationActivity owner;
    private final int kind;

    public FieldStateListener(RegistrationActivity owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        EditText[] fields = {owner.passwordConfirmField, owner.nameField, owner.surnameField, owner.emailField, owner.passwordField};
        View[] buttons = {owner.clearPasswordConfirmButton, owner.clearNameButton, owner.clearSurnameButton, owner.clearEmailButton, owner.clearPasswordButton};
        FieldTextWatcher.showClearButton(fields[kind], buttons[kind]);
    }
}
