package utils;

import android.app.Activity;
import android.widget.Toast;

import cz.welnorex.jizdnirady.R;

/** A screen that needs the network lost it: the user is told that the server cannot be reached. */
public final class NetworkHelper {
    private NetworkHelper() {
    }

    public static void checkNetwork(Activity activity, Object screen) {
        Toast.makeText(activity, R.string.err_connection_error_communication, Toast.LENGTH_SHORT).show();
    }
}
