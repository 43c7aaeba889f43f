package com.google.android.material.navigation;

import android.content.Context;

import androidx.appcompat.view.menu.MenuBuilder;

/**
 * The menu of the navigation bar; its submenus are j_2.
 */
public class f extends MenuBuilder {

  public f(Context context) {
    super(context);
  }
}
