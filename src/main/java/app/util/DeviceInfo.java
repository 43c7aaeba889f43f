/*
 * Static helpers for device and app queries. They cover version data from PackageManager, Play
 * services state, the clipboard, free memory, the EGL texture limit, location state and screen
 * size. Only getVersionCode keeps state: the shared cachedVersionCode, so the package lookup runs
 * once per process. getImageSizeLimits combines getAvailableMemory, getMaxTextureSize and the
 * screen width into one size decision.
 */
package app.util;

import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.R;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

public abstract class DeviceInfo {

  /**
   * Integer.MIN_VALUE means "not looked up yet". A failed lookup stores -1, so a failure is also
   * cached and not retried.
   */
  public static int cachedVersionCode = Integer.MIN_VALUE;

  public static String capitalize(String str) {
    // Null and empty input both give "". Otherwise only the first char changes, so "pixel" becomes
    // "Pixel" and "Pixel" is returned as is.
    if ((str == null) || (str.length() == 0)) {
      return "";
    }
    char first = str.charAt(0);
    if (Character.isUpperCase(first)){
      return str;
    } else {
      return Character.toUpperCase(first) + str.substring(1);
    }
  }

  public static int getPlayServicesAvailability(Context context) {
    int availability;
    try {
      GoogleApiAvailability api = GoogleApiAvailability.getInstance();
      availability = api.isGooglePlayServicesAvailable(context);
    } catch (Exception e) {
      // -1 marks a thrown exception, kept apart from whatever code the API returned.
      availability = -1;
    }

    return availability;
  }

  public static void copyToClipboard(Context context, String str) {
    ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
    // The text is used as both the clip label and its content.
    ClipData clip = ClipData.newPlainText(str, str);
    clipboard.setPrimaryClip(clip);
  }

  public static int getVersionCode(Context context) {
    if (cachedVersionCode != Integer.MIN_VALUE) {
      return cachedVersionCode;
    } else {
      try {
        PackageManager manager = context.getPackageManager();
        PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
        cachedVersionCode = info.versionCode;
        return cachedVersionCode;
      } catch (PackageManager.NameNotFoundException e) {
        cachedVersionCode = -1;
        return -1;
      }
    }
  }

  public static String getVersionName(Context context) {
    String result;
    try {
      PackageManager manager = context.getPackageManager();
      PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
      result = info.versionName;
    } catch (PackageManager.NameNotFoundException e) {
      result = "err";
    }

    return result;
  }

  public static String getShortVersionName(Context context) {
    String result;
    try {
      PackageManager manager = context.getPackageManager();
      PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
      String versionName = info.versionName;

      // Cuts at the first space and then at the first hyphen, so "2.4.1-beta build 7" becomes
      // "2.4.1-beta" and then "2.4.1".
      int firstSpace = versionName.indexOf(' ');
      if (firstSpace >= 0) {
        versionName = versionName.substring(0, firstSpace);
      }

      int firstHyphen = versionName.indexOf('-');
      if (firstHyphen >= 0) {
        versionName = versionName.substring(0, firstHyphen);
      }

      result = versionName;
    } catch (PackageManager.NameNotFoundException e) {
      result = "err";
    }

    return result;
  }

  public static int[] getImageSizeLimits(Context context) {
    // Starts at half the screen width, with a height five times that. It halves both only while
    // memory is short and the GL limit is below the height. Example: 1080 px wide gives 540x2700,
    // which needs 540*2700*16 = 23,328,000. With 20,000,000 available and a limit of 2048, one
    // halving to 270x1350 ends the loop. The loop always ends because getMaxTextureSize is at
    // least 2048 while the height keeps halving.
    int maximumWidth = DimensionUtils.getScreenWidth(context) / 2;
    int maximumHeight = maximumWidth * 5;
    double availableMemory = getAvailableMemory(context);
    int maximumOpenGlTextureWidth = getMaxTextureSize();

    while (availableMemory < maximumWidth * maximumHeight * 16
            && maximumOpenGlTextureWidth < maximumHeight) {
      maximumWidth /= 2;
      maximumHeight /= 2;
    }

    // Returns the width and the GL texture limit; the computed height is not returned.
    return new int[]{maximumWidth, maximumOpenGlTextureWidth};
  }

  public static double getAvailableMemory(Context context) {
    ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
    ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    if (activityManager != null) {
      activityManager.getMemoryInfo(mi);
      // availMem is in bytes. -1 is returned when no ActivityManager is available.
      return mi.availMem;
    }

    return -1;
  }

  /** Returns 0 if Play Services are up to date, 2 if they are outdated and 1 if their version can't be read. */
  public static int getPlayServicesVersionStatus(Context context) {
    try {
      PackageManager manager = context.getPackageManager();
      // Any exception, including the package not being installed, falls to the catch and gives 1.
      PackageInfo playServicesPackageInfo = manager.getPackageInfo("com.google.android.gms", 0);
      if (playServicesPackageInfo == null) {
        return 1;
      }

      long playServicesVersionCode;
      // getLongVersionCode is used on P and later; older releases only have the int versionCode
      // field.
      if (SdkVersion.AT_LEAST_P) {
        playServicesVersionCode = playServicesPackageInfo.getLongVersionCode();
      } else {
        playServicesVersionCode = playServicesPackageInfo.versionCode;
      }

      // Compares against the Play services version number the app was built with, read from the
      // library's integer resource.
      int apkExpectedMinVersionCode = context.getResources().getInteger(R.integer.google_play_services_version);
      if (playServicesVersionCode < apkExpectedMinVersionCode) {
        return 2;
      } else {
        return 0;
      }
    } catch (Exception e) {
      return 1;
    }
  }

  public static int getMaxTextureSize() {
    // Safe minimum default size
    final int IMAGE_MAX_BITMAP_DIMENSION = 2048;

    EGL10 egl = (EGL10) EGLContext.getEGL();
    EGLDisplay display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);

    int[] version = new int[2];
    egl.eglInitialize(display, version);

    int[] totalConfigurations = new int[1];
    // The first call, with a null array, only reads the config count. The second call fills an
    // array of that size.
    egl.eglGetConfigs(display, null, 0, totalConfigurations);

    EGLConfig[] configurationsList = new EGLConfig[totalConfigurations[0]];
    egl.eglGetConfigs(display, configurationsList, totalConfigurations[0], totalConfigurations);

    int[] textureSize = new int[1];
    int maximumTextureSize = 0;

    // Keeps the largest EGL_MAX_PBUFFER_WIDTH across all configs. With no configs it stays 0, so
    // the 2048 floor applies.
    for (int i = 0; i < totalConfigurations[0]; i++) {
      egl.eglGetConfigAttrib(display, configurationsList[i], EGL10.EGL_MAX_PBUFFER_WIDTH, textureSize);

      if (maximumTextureSize < textureSize[0]) {
        maximumTextureSize = textureSize[0];
      }
    }

    // The display is terminated before returning, so each call opens and closes its own EGL
    // session.
    egl.eglTerminate(display);
    return Math.max(maximumTextureSize, IMAGE_MAX_BITMAP_DIMENSION);
  }

  public static String getDeviceName() {
    try {
      String manufacturer = Build.MANUFACTURER;
      String model = Build.MODEL;
      // The check is case-sensitive and avoids repeating the maker. Maker "abc" with model "abc
      // x1" gives "Abc x1"; model "X1" gives "Abc X1".
      if (model.startsWith(manufacturer)) {
        return capitalize(model);
      } else {
        return capitalize(manufacturer) + " " + model;
      }
    } catch (Exception e) {
      return "err";
    }
  }

  public static Boolean isLocationEnabled2(Context context) {
    if (SdkVersion.AT_LEAST_P) {
      LocationManager locationManager
              = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

      // On P and later, LocationManager reports the state directly.
      return locationManager.isLocationEnabled();

    } else {
      // Before P, an unset LOCATION_MODE counts as off.
      int mode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_OFF);
      return (mode != Settings.Secure.LOCATION_MODE_OFF);
    }
  }

  /** The screen size class of the configuration (Configuration.SCREENLAYOUT_SIZE_*). */
  public static int getScreenSize(Context context) {
    // The mask keeps only the size bits of screenLayout, dropping the other layout flags packed in
    // the same int.
    return context.getResources().getConfiguration().screenLayout & android.content.res.Configuration.SCREENLAYOUT_SIZE_MASK;
  }

}
