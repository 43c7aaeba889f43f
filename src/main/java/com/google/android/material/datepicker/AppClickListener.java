package com.google.android.material.datepicker;

import android.view.View;

import cz.welnorex.jizdnirady.activity.LogoutActivity;
import cz.welnorex.jizdnirady.activity.SmsTicketActivity;
import cz.welnorex.jizdnirady.lib.view.InstantAutoComplete;

/**
 * Click listeners of the app, the case chosen by a number: 4 the logout button, 7 a ticket row of
 * the SMS tickets screen, 15 a tap into an InstantAutoComplete field (shows its suggestions).
 */
public final class AppClickListener implements View.OnClickListener {

  public final Object target;
  public final int id;

  public AppClickListener(Object target, int id) {
    this.target = target;
    this.id = id;
  }

  @Override
  public void onClick(View v) {
    switch (id) {
      case 4:
        ((LogoutActivity) target).onLogoutClicked();
        break;
      case 7:
        ((SmsTicketActivity) target).onTicketClicked(v);
        break;
      case 15: {
        InstantAutoComplete field = (InstantAutoComplete) target;
        if (field.getAdapter() != null) {
          field.showDropDown();
        }
        break;
      }
      default:
        throw new IllegalStateException("Unknown listener " + id);
    }
  }
}
