package cz.welnorex.jizdnirady.activity;

import android.widget.CompoundButton;

/**
 * The account form's "delete the remembered card" box: a checked box counts as a change to save.
 */
public class DeleteCardCheckedListener implements CompoundButton.OnCheckedChangeListener {
    private final AccountActivity owner;

    public DeleteCardCheckedListener(AccountActivity owner, int kind) {
        this.owner = owner;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        owner.updateSaveButtonState();
    }
}
