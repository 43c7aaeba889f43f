package cz.welnorex.jizdnirady.activity;

import android.view.View;

/**
 * Button taps of the account form: 3 saves the changes; the others clear a field, 0 password
 * again, 1 name, 2 surname, 4 e-mail, 5 current password, 6 new password.
 */
public class ClearFieldClickListener implements View.OnClickListener {
    private final AccountActivity owner;
    private final int kind;

    public ClearFieldClickListener(AccountActivity owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public void onClick(View v) {
        switch (kind) {
            case 0:
                owner.passwordConfirmField.setText("");
                break;
            case 1:
                owner.nameField.setText("");
                break;
            case 2:
                owner.surnameField.setText("");
                break;
            case 3:
                owner.saveChanges();
                break;
            case 4:
                owner.emailField.setText("");
                break;
            case 5:
                owner.oldPasswordField.setText("");
                break;
            default:
                owner.passwordField.setText("");
        }
    }
}
