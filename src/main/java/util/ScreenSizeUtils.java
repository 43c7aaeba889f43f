package util;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import app.util.DeviceInfo;

/** Describes the app, the device and its screen for the servers and the layouts. */
public abstract class ScreenSizeUtils {

	public static String getAppVersion(Context context) {
		return DeviceInfo.getVersionName(context);
	}

	public static String getDeviceName() {
		return Build.MANUFACTURER + " " + Build.MODEL;
	}

	/** Width and height of the screen in pixels. */
	public static int[] getScreenSize(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return new int[] { metrics.widthPixels, metrics.heightPixels };
	}
}
