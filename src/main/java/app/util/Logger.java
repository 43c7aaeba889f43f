/*
 * Thin wrappers over android.util.Log, all gated on DEBUG_ENABLED. With that constant false, every
 * method returns without writing anything.
 */
package app.util;

import android.util.Log;

public abstract class Logger {

  /**
   * Setting this to true sends every method below to Log at the level its body names.
   */
  public static final boolean DEBUG_ENABLED = false;

  public static void logDebugInt(String tag, int value) {
    // The int is turned into text with String.valueOf and then logged at debug level.
    logDebug(tag, String.valueOf(value));
  }

  public static void logDebug(String tag, String msg) {
    if (DEBUG_ENABLED) {
      Log.d(tag, msg);
    }
  }

  public static void logError(String tag, String msg) {
    if (DEBUG_ENABLED) {
      Log.e(tag, msg);
    }
  }

  public static void logErrorWithThrowable(String tag, String msg, Throwable throwable) {
    if (DEBUG_ENABLED) {
      Log.e(tag, msg, throwable);
    }
  }

  public static void logInfo(String tag, String msg) {
    if (DEBUG_ENABLED) {
      Log.i(tag, msg);
    }
  }

  public static void logVerbose(String tag, String msg) {
    if (DEBUG_ENABLED) {
      Log.v(tag, msg);
    }
  }

  public static void logWarning(String tag, String msg) {
    if (DEBUG_ENABLED) {
      Log.w(tag, msg);
    }
  }

  /** The same calls under the names the other parts of the app use. */
  public static void debug(String tag, String msg) {
    logDebug(tag, msg);
  }

  public static void info(String tag, String msg) {
    logInfo(tag, msg);
  }

  public static void warn(String tag, String msg) {
    logWarning(tag, msg);
  }

  public static void log(String tag, String msg) {
    // The two-argument log writes at debug level, while the three-argument overload writes at
    // error level.
    logDebug(tag, msg);
  }

  public static void error(String tag, String msg) {
    logError(tag, msg);
  }

  public static void error(String tag, String msg, Throwable throwable) {
    logErrorWithThrowable(tag, msg, throwable);
  }

  public static void d(String tag, String msg, Throwable throwable) {
    // Despite its name, d logs at error level with the throwable attached.
    logErrorWithThrowable(tag, msg, throwable);
  }

  public static void log(String tag, String msg, Throwable throwable) {
    logErrorWithThrowable(tag, msg, throwable);
  }

  public static void logException(String tag, String msg, Throwable throwable) {
    logErrorWithThrowable(tag, msg, throwable);
  }

  public static void exception(String tag, String msg, Throwable throwable) {
    logErrorWithThrowable(tag, msg, throwable);
  }

  public static void errorWithReport(String tag, String msg, boolean report) {
    // The report flag is ignored; only the message is logged, at error level.
    logError(tag, msg);
  }

}
