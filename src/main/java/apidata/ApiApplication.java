package apidata;

import android.content.Context;

/**
 * Base of the process-wide application state: holds the Android application context and the one
 * instance that setInstance registers.
 */
public abstract class ApiApplication {

    public static ApiApplication instance;

    public final Context context;

    public ApiApplication(Context context) {
        this.context = context;
    }

    public static void setInstance(ApiApplication app) {
        instance = app;
    }

    public static ApiApplication getInstance() {
        return instance;
    }

    public Context getAndroidContext() {
        return context;
    }

    public abstract String getCountry();

    public abstract String getLanguage();
}
