/*
 * Exposes the device's Android API level as boolean constants, computed once at class load. Some
 * constants test for an exact release and others for a minimum. The static fields initialise in
 * textual order, so INSTANCE must stay declared above the fields that call its methods. If it were
 * moved below them, their initialisers would run on a null INSTANCE.
 */
package app.util;

import android.os.Build;

/** An utility for determining which Android version is the device currently running. */
public final class SdkVersion {

  public static final SdkVersion INSTANCE = new SdkVersion();

  public final boolean isSdk(int versionCode) {
    // Exact match only: SDK_IS_O is false on a device running P.
    return Build.VERSION.SDK_INT == versionCode;
  }

  public static final boolean SDK_IS_M = INSTANCE.isSdk(Build.VERSION_CODES.M);
  public static final boolean SDK_IS_N = INSTANCE.isSdk(Build.VERSION_CODES.N);
  public static final boolean SDK_IS_O = INSTANCE.isSdk(Build.VERSION_CODES.O);
  public static final boolean SDK_IS_P = INSTANCE.isSdk(Build.VERSION_CODES.P);
  public static final boolean SDK_IS_Q = INSTANCE.isSdk(Build.VERSION_CODES.Q);

  /** {@return | Build.VERSION.SDK_INT >= versionCode } */
  public final boolean isAtLeast(int versionCode) {
    return Build.VERSION.SDK_INT >= versionCode;
  }

  /**
   * If {@code true}, denotes that {@code Build.VERSION.SDK_INT >= Build.VERSION_CODES.M}.
   */
  public static final boolean AT_LEAST_M = INSTANCE.isAtLeast(Build.VERSION_CODES.M);
  public static final boolean AT_LEAST_N = INSTANCE.isAtLeast(Build.VERSION_CODES.N);
  public static final boolean AT_LEAST_O = INSTANCE.isAtLeast(Build.VERSION_CODES.O);
  public static final boolean AT_LEAST_P = INSTANCE.isAtLeast(Build.VERSION_CODES.P);
  public static final boolean AT_LEAST_Q = INSTANCE.isAtLeast(Build.VERSION_CODES.Q);
  public static final boolean AT_LEAST_R = INSTANCE.isAtLeast(Build.VERSION_CODES.R);
  public static final boolean AT_LEAST_S = INSTANCE.isAtLeast(Build.VERSION_CODES.S);
  public static final boolean AT_LEAST_T = INSTANCE.isAtLeast(Build.VERSION_CODES.TIRAMISU);

  /**
   * Raw API levels 34 and 35 are compared with SDK_INT directly.
   */
  public static final boolean AT_LEAST_U = INSTANCE.isAtLeast(34);

  public static final boolean AT_LEAST_V = INSTANCE.isAtLeast(35);

  /** SDK is preview if it has a valid preview SDK version. */
  public static final boolean IS_PREVIEW_SDK = Build.VERSION.PREVIEW_SDK_INT != 0;

  public final boolean isAtLeastN() {
    // Returns the value cached at class load; SDK_INT doesn't change while the process runs.
    return AT_LEAST_N;
  }

  public final boolean isAtLeastT() {
    return AT_LEAST_T;
  }

}
