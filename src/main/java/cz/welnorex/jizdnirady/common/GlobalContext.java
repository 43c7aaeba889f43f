package cz.welnorex.jizdnirady.common;

import android.content.Context;

import core.AppHolder;

/** The application state as the activity base reaches it; see AppState. */
public abstract class GlobalContext extends AppHolder {

	public GlobalContext(Context context) {
		super(context);
	}

	public static AppState get() {
		return appState;
	}
}
