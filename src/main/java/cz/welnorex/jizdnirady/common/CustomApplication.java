/*
 * Android application class that prepares the process at start and then answers theme colours as
 * resource ids. onCreate starts server time once, sets up the sign-in stub, installs a new
 * AppState in AppHolder, registers an observer on the process lifecycle, and finally reads the
 * theme flag. That flag, the static lightTheme, is shared by every colour getter: five base
 * getters each pick a light or dark resource from it, and all the others forward to one of those
 * five.
 */
package cz.welnorex.jizdnirady.common;

import android.app.Application;

import androidx.lifecycle.ProcessLifecycleOwner;

import app.util.ServerTime;
import core.AppHolder;
import cz.welnorex.stub.signin.FacebookSdkStandIn;
import cz.welnorex.jizdnirady.R;

/**
 * The Android application: creates the application state at start and answers the colours of
 * the current theme (light or dark, as CommonApplication.isDarkTheme selects) as colour
 * resource ids.
 */
public class CustomApplication extends Application {

	/** Theme flag as CommonApplication.isDarkTheme gives it; true selects the light colours. */
	public static boolean lightTheme = true;

	@Override
	public void onCreate() {
		super.onCreate();
		// once per process: a second Application in the same process (tests) keeps the first ServerTime
		if (ServerTime.getInstance() == null) ServerTime.init(this);
		FacebookSdkStandIn.init(this);
		// The state is installed before onActivityResumed runs below, and that method reads the
		// theme from the application instance.
		AppHolder.setInstance(new AppState(this));
		ProcessLifecycleOwner.get().getLifecycle().addObserver(new AppLifecycleObserver());
		// Sets lightTheme once at start; after that it is refreshed each time onActivityResumed is
		// called again.
		onActivityResumed();
	}

	/** Picks up a theme changed in the settings before a screen draws again. */
	public static void onActivityResumed() {
		CommonApplication app = CommonApplication.getInstance();
		// With no application instance yet, the flag stays true and the light colours are used;
		// otherwise it takes the value of isDarkTheme as it is.
		lightTheme = app == null || app.isDarkTheme();
	}

	/**
	 * Example: lightTheme true gives R.color.theme_text_light and false gives
	 * R.color.theme_text_dark; the other base getters follow the same pattern.
	 */
	public static int getTextColor() {
		return lightTheme ? R.color.theme_text_light : R.color.theme_text_dark;
	}

	public static int getSecondaryTextColor() {
		return lightTheme ? R.color.theme_text_secondary_light : R.color.theme_text_secondary_dark;
	}

	public static int getBackgroundColor() {
		return lightTheme ? R.color.theme_background_light : R.color.theme_background_dark;
	}

	public static int getAccentColor() {
		return lightTheme ? R.color.theme_accent_light : R.color.theme_accent_dark;
	}

	public static int getDialogButtonPressedColor() {
		return lightTheme ? R.color.theme_pressed_light : R.color.theme_pressed_dark;
	}

	/**
	 * From here down, every getter forwards to one of the five base getters, so changing a base
	 * resource pair changes all of its aliases together.
	 */
	public static int getTextPrimaryColor() {
		return getTextColor();
	}

	public static int getDialogTextColor() {
		return getTextColor();
	}

	public static int getDialogPrimaryColor() {
		return getTextColor();
	}

	public static int getDialogMessageStyle() {
		return getTextColor();
	}

	public static int getButtonTextColor() {
		return getTextColor();
	}

	public static int getSecondaryColor() {
		return getSecondaryTextColor();
	}

	public static int getDialogSecondaryColor() {
		return getSecondaryTextColor();
	}

	public static int getDialogNegativeColor() {
		return getSecondaryTextColor();
	}

	public static int getDialogBackgroundColor() {
		return getBackgroundColor();
	}

	public static int getBackgroundColorRes() {
		return getBackgroundColor();
	}

	public static int getDialogBackgroundStyle() {
		return getBackgroundColor();
	}

	public static int getDialogColorRes() {
		return getBackgroundColor();
	}

	public static int getDialogButtonColor() {
		return getAccentColor();
	}

	public static int getDialogAccentColor() {
		return getAccentColor();
	}

	public static int getDialogPositiveColor() {
		return getAccentColor();
	}

	public static int getButtonColorRes() {
		return getAccentColor();
	}

	public static int getButtonBackground() {
		return getAccentColor();
	}

	public static int getDialogButtonStyle() {
		return getAccentColor();
	}

	public static int getThemeColorRes() {
		return getAccentColor();
	}

	public static int getThemeColor() {
		return getAccentColor();
	}

	public static int getTitleColor() {
		return getAccentColor();
	}

	public static int getTitleColorRes() {
		return getAccentColor();
	}

	public static int getDialogTitleColor() {
		return getAccentColor();
	}

	public static int getDialogTitleStyle() {
		return getAccentColor();
	}

	public static int getHighlightColor() {
		return getAccentColor();
	}

	public static int getFixedCodeColorRes() {
		return getAccentColor();
	}

	/** The four colours of an error dialog: title, buttons, background and text. */
	public static int g() {
		return getAccentColor();
	}

	public static int e() {
		return getAccentColor();
	}

	public static int d() {
		return getBackgroundColor();
	}

	public static int f() {
		return getTextColor();
	}

	/**
	 * Returns a colour resource id, the accent colour by way of g, not a version number;
	 * getOsVersion and getLocale likewise return the background and text colour ids.
	 */
	public static int getAppVersion() {
		return g();
	}

	public static int getOsVersion() {
		return d();
	}

	public static int getLocale() {
		return f();
	}
}
