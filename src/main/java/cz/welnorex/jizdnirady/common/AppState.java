package cz.welnorex.jizdnirady.common;

import android.content.Context;

/**
 * The application state object that CustomApplication creates at start. Its supertypes
 * (SessionManager, AppRoot, GlobalContext, AppHolder, CommonApplication) are the names the screens
 * reach it by.
 */
public class AppState extends SessionManager {

	/** Initial state of a new search's extended parameters. */
	public static final int initState = 0;

	/** LocationRequest priority for location updates: balanced power accuracy. */
	public static final int LOCATION_REQUEST_MODE = 102;

	/** Screen width in pixels, taken when the state is created. */
	public static int screenWidth;

	public AppState(Context context) {
		super(context);
		screenWidth = context.getResources().getDisplayMetrics().widthPixels;
	}
}
