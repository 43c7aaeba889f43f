package cz.welnorex.jizdnirady.activity;

import android.view.View;
import android.widget.EditText;

/**
 * Focus of a field of the account form, one kind per field (as in FieldTextWatcher): the field's
 * clear button shows while it has focus and text.
 */
public class FieldFocusChangeListener implements View.OnFocusChangeListener {
    private final AccountActivity owner;
    private final int kind;

    public FieldFocusChangeListener(AccountActivity owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        EditText[] fields = {owner.passwordConfirmField, owner.nameField, owner.surnameField, owner.emailField, owner.oldPasswordField, owner.passwordField};
        View[] buttons = {owner.clearPasswordConfirmButton, owner.clearNameButton, owner.clearSurnameButton, owner.clearEmailButton, owner.clearOldPasswordButton, owner.clearPasswordButton};
        FieldTextWatcher.showClearButton(fields[kind], buttons[kind]);
    }
}
