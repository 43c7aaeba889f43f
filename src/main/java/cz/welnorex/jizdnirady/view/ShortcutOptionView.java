package cz.welnorex.jizdnirady.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.bellenor.roboto.RobotoRadioButton;

import cz.welnorex.jizdnirady.activity.SettingsActivity;

/**
 * One choice of the app shortcuts dialog: a radio button labelled with the combination's
 * description. The whole row takes the click.
 */
public class ShortcutOptionView extends LinearLayout {

    public ShortcutOptionView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
    }

    /**
     * Shows the combination (one letter per shortcut: s search, o departures, h last search,
     * j tickets); the radio button gets radioId, by which the dialog finds it.
     */
    public void setParam(String combination, int radioId) {
        removeAllViews();
        RobotoRadioButton radio = new RobotoRadioButton(getContext());
        radio.setId(radioId);
        radio.setText(SettingsActivity.shortcutLabelRes(combination));
        radio.setClickable(false);
        radio.setFocusable(false);
        addView(radio, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }
}
