package navigator;

import android.view.View;

/** Hands out ids that no other generated id uses. */
public abstract class NavigatorFactory {

	public static int generateId() {
		return View.generateViewId();
	}
}
