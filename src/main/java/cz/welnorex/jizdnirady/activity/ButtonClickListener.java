package cz.welnorex.jizdnirady.activity;

import android.view.View;

/**
 * Button taps of a screen, one kind per button. PassengersActivity: 0 = to the ticket summary (or
 * the alternative offers), 1 = done in the passengers-only mode, 2 = add a passenger. LoginActivity:
 * see LoginActivity.onButtonClick.
 */
public class ButtonClickListener implements View.OnClickListener {
    private final Object owner;
    private final int kind;

    public ButtonClickListener(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public void onClick(View v) {
        if (owner instanceof PassengersActivity) {
            ((PassengersActivity) owner).onButtonClick(kind, v);
        } else if (owner instanceof LoginActivity) {
            ((LoginActivity) owner).onButtonClick(kind);
        }
    }
}
