/*
 * Builds a flat list from a MenuBuilder and keeps three item counts. The constructor runs f()
 * once; the list and counts change only when f() runs again, so callers must rebuild after the
 * menu changes. b(index) and g() address the list by position, separators included.
 */
package com.google.android.material.navigation;

import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuPresenter;

import java.util.ArrayList;
import java.util.List;

/**
 * 将菜单展开为扁平列表：子菜单的标题项后紧跟其子项，
 * 子菜单前后用 {@link a_2} 分隔。
 */
public class g_2 {
  public final MenuBuilder a;

  // 扁平菜单
  public final List b = new ArrayList<>();

  // 扁平菜单中菜单项的数量（不含分隔符和子菜单标题项）
  public int c = 0;
  // 扁平菜单中可见菜单项的数量（不含分隔符和子菜单标题项）
  public int d = 0;
  // 扁平菜单中可见的顶层菜单项数量（不含子菜单标题项）
  public int e = 0;

  public g_2(MenuBuilder a) {
    this.a = a;
    f();
  }

  public int a() {
    return c;
  }

  public MenuItem b(int index) {
    return (MenuItem) b.get(index);
  }

  public int c() {
    return d;
  }

  public int d() {
    return e;
  }

  public boolean e(MenuItem item, MenuPresenter presenter, int flags) {
    return a.performItemAction(item, presenter, flags);
  }

  // 根据当前菜单重新生成扁平列表和计数
  public void f() {
    b.clear();
    c = 0;
    d = 0;
    e = 0;

    // Example: a menu of visible A, visible submenu S with X and Y, then visible B yields A,
    // separator, S, X, Y, separator, B; g() is 7, c is 4, and e is 2.
    for (int i = 0; i < a.size(); ++i) {
      MenuItem topLevelItem = a.getItem(i);
      if (topLevelItem.hasSubMenu()) {
        // 仅当列表非空、末尾不是分隔符且该项可见时，在子菜单前插入分隔符
        if (!b.isEmpty() && !(b.get(b.size() - 1) instanceof a_2)
            && topLevelItem.isVisible()) {
          b.add(new a_2());
        }
        b.add(topLevelItem);
        Menu subMenu = topLevelItem.getSubMenu();
        for (int j = 0; j < subMenu.size(); ++j) {
          MenuItem subMenuItem = subMenu.getItem(j);
          // A hidden submenu header hides each child on the real menu items, not only in this
          // list, so those children count toward c but not d.
          if (!topLevelItem.isVisible()) {
            subMenuItem.setVisible(false);
          }
          b.add(subMenuItem);
          ++c;
          if (subMenuItem.isVisible()) {
            ++d;
          }
        }
        // A separator always follows a submenu, even a hidden one; the check before the next
        // header then sees it, so two separators never end up adjacent.
        b.add(new a_2());
      } else {
        b.add(topLevelItem);
        ++c;
        if (topLevelItem.isVisible()) {
          ++d;
          ++e;
        }
      }
    }

    // 去掉末尾多余的分隔符
    if (!b.isEmpty() && b.get(b.size() - 1) instanceof a_2) {
      // Removing one trailing separator is enough, because separators never appear in a row.
      b.remove(b.size() - 1);
    }
  }

  // 扁平列表的总行数（含分隔符）
  public int g() {
    return b.size();
  }
}
