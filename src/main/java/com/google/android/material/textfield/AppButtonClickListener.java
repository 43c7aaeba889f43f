package com.google.android.material.textfield;

import android.view.View;

import androidx.fragment.app.DialogFragment;

import cz.welnorex.jizdnirady.activity.SettingsActivity;
import cz.welnorex.jizdnirady.activity.SmsTicketActivity;

/**
 * Click listeners of the app, the case chosen by a number: 4 resets the preset parameters
 * dialog, 5 and 6 cancel a settings dialog, 8 opens the regional tickets from the SMS tickets
 * screen.
 */
public final class AppButtonClickListener implements View.OnClickListener {

  public final Object target;
  public final int id;

  public AppButtonClickListener(Object target, int id) {
    this.target = target;
    this.id = id;
  }

  @Override
  public void onClick(View v) {
    switch (id) {
      case 4:
        ((SettingsActivity.PresetParametersDialog) target).onResetClicked();
        break;
      case 5:
      case 6:
        ((DialogFragment) target).dismiss();
        break;
      case 8:
        ((SmsTicketActivity) target).onRegionalTicketsClicked();
        break;
      default:
        throw new IllegalStateException("Unknown listener " + id);
    }
  }
}
