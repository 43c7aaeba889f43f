package ticketing;

import android.app.Activity;

/**
 * The connection of a purchase is no longer known to the server: the screen closes, and the
 * connection detail below it asks for the connection again when it comes back.
 */
public final class NetworkUtils {
    private NetworkUtils() {
    }

    public static void reloadConnection(Activity activity, ContextProvider provider) {
        activity.finish();
    }
}
