package apidata;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Receiver of one in-app broadcast action. The databases announce their changes with
 * sendBroadcast, and screens register a receiver while they show. A receiver built without an
 * action only sends and never registers.
 */
public abstract class ApiBroadcastReceiver extends BroadcastReceiver {

    public final String action;
    private boolean registered;

    public ApiBroadcastReceiver(String action) {
        this.action = action;
    }

    /**
     * Delivers the intent, on the main thread, to every receiver registered for its action.
     */
    public static void sendBroadcast(Context context, Intent intent) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Returns true when this call registered the receiver, false when it already was registered
     * or has no action.
     */
    public boolean register(Context context) {
        if (registered || action == null) {
            return false;
        }
        LocalBroadcastManager.getInstance(context).registerReceiver(this, new IntentFilter(action));
        registered = true;
        return true;
    }

    /**
     * Returns true when this call unregistered the receiver.
     */
    public boolean unregister(Context context) {
        if (!registered) {
            return false;
        }
        LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
        registered = false;
        return true;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        onReceiveIntent(context, intent);
    }

    public void onReceiveIntent(Context context, Intent intent) {
    }
}
