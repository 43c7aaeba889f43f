package logging;

import app.util.Logger;

/** The app's Logger under the names the result views and the about screen use. */
public abstract class LogUtils {

    public static void d(String tag, String msg) {
        Logger.logDebug(tag, msg);
    }

    public static void log(String tag, String msg, Throwable throwable) {
        Logger.logErrorWithThrowable(tag, msg, throwable);
    }
}
