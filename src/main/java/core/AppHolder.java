package core;

import android.content.Context;

import cz.welnorex.jizdnirady.common.AppState;
import cz.welnorex.jizdnirady.common.CommonApplication;

/**
 * Static holder of the application state, and the state's type where tasks cast their context
 * to reach the Android context.
 */
public abstract class AppHolder extends CommonApplication {

	public static AppState appState;

	public static AppState instance;

	public static AppState settings;

	/** The Android context under the names the task classes read it by. */
	public final Context app, appContext, crwsContext;

	public AppHolder(Context context) {
		super(context);
		app = appContext = crwsContext = context;
	}

	public static AppState getInstance() {
		return appState;
	}

	/** Registers the state under every static name it is read by. */
	public static void setInstance(AppState state) {
		appState = instance = settings = state;
		CommonApplication.setInstance(state);
	}
}
