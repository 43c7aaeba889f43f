package cz.welnorex.jizdnirady.common;

import android.content.Context;

/** The application state as the ticket dialogs reach it; see AppState. */
public abstract class SessionManager extends AppRoot {

	public SessionManager(Context context) {
		super(context);
	}
}
