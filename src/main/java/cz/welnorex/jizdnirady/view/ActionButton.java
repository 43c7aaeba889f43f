/*
 * Image button that mirrors one menu item. Once setMenuData binds a Menu and an item id, the
 * button takes that item's id, icon and title as its own id, image and content description. A tap
 * runs the item's action through the menu, and a long press shows the title as a toast.
 * setMenuData must run before any click or long click, because both listeners read the stored menu
 * fields.
 */
package cz.welnorex.jizdnirady.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import app.util2.ViewUtils;

/**
 * Actionbar icon button widget.
 */
public class ActionButton extends ImageView {

	/**
	 * Default style used by the shorter constructors; the lint suppression covers the attribute
	 * constant being inlined from a newer API level.
	 */
	@SuppressLint("InlinedApi")
	public static final int ATTR_STYLE = android.R.attr.actionButtonStyle;

	private Menu mMenu;
	private MenuItem mMenuItem;

	public ActionButton(Context context, AttributeSet attrs) {
		// the given attributes are not passed on
		this(context, null, ATTR_STYLE);
	}

	public ActionButton(Context context) {
		this(context, null);
	}

	public ActionButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// The listener fields already hold their values here, because field initializers run right
		// after the super call.
		setOnClickListener(mOnClick);
		setOnLongClickListener(mOnLongClick);

		// 4 dp converted to pixels and truncated to int; at density 2.0 this gives 8 px of left
		// and right padding.
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
		setMinimumWidth(0);
		setPadding(padding, 0, padding, 0);
	}

	public void setMenuData(Menu menu, int menuItemId) {
		mMenu = menu;
		mMenuItem = menu.findItem(menuItemId);

		setId(menuItemId);
		setImageDrawable(mMenuItem.getIcon());
		setContentDescription(mMenuItem.getTitle());
	}

	private final OnClickListener mOnClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			mMenu.performIdentifierAction(mMenuItem.getItemId(), 0);
		}
	};

	private final OnLongClickListener mOnLongClick = new OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			ViewUtils.createTextToastForView(v.getContext(), mMenuItem.getTitle(), Toast.LENGTH_SHORT, getRootView()).show();
			// Returning false leaves the long click unconsumed.
			return false;
		}
	};
}
