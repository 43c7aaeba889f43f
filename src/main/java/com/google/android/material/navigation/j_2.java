/*
 * Submenu that, after its own change handling, calls onItemsChanged with the same flag on its
 * parent menu, so a change inside the submenu also reaches the parent.
 */
package com.google.android.material.navigation;

import android.content.Context;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuItemImpl;
import androidx.appcompat.view.menu.SubMenuBuilder;

public class j_2 extends SubMenuBuilder {

  public j_2(
      Context context,
      f menuBuilder,
      MenuItemImpl item) {
    super(context, menuBuilder, item);
  }

  @Override
  public void onItemsChanged(boolean structureChanged) {
    super.onItemsChanged(structureChanged);
    // 同时通知父菜单
    MenuBuilder parentMenu = (MenuBuilder) getParentMenu();
    parentMenu.onItemsChanged(structureChanged);
  }
}
