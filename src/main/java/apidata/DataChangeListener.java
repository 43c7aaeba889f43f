package apidata;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

/**
 * Tells a shown screen that its time-dependent data changed: every minute of the clock, and when
 * the time or time zone is set. Screens re-render delays, departed trains, positions and
 * countdowns in onDataChanged while they are registered.
 */
public abstract class DataChangeListener extends BroadcastReceiver {

    private Context registeredContext;

    public abstract void onDataChanged();

    @Override
    public void onReceive(Context context, Intent intent) {
        onDataChanged();
    }

    /**
     * Registers for the clock broadcasts; with refreshNow, onDataChanged also runs at once. A
     * second register before unregister does nothing.
     */
    public void register(Context context, boolean refreshNow) {
        if (registeredContext == null) {
            IntentFilter filter = new IntentFilter(Intent.ACTION_TIME_TICK);
            filter.addAction(Intent.ACTION_TIME_CHANGED);
            filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
            registeredContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            // System broadcasts still reach a receiver that is not exported.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                registeredContext.registerReceiver(this, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                registeredContext.registerReceiver(this, filter);
            }
        }
        if (refreshNow) {
            onDataChanged();
        }
    }

    public void unregister(Context context) {
        if (registeredContext != null) {
            registeredContext.unregisterReceiver(this);
            registeredContext = null;
        }
    }
}
