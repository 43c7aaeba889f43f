/*
 * Connects the payment screen to a browser's Custom Tabs service. On connection it stores the
 * client on the activity, warms the browser up and opens a session. On disconnection both are
 * cleared, so the activity must null-check them before use.
 */
package cz.welnorex.jizdnirady.activity;

import android.content.ComponentName;

import androidx.browser.customtabs.CustomTabsClient;
import androidx.browser.customtabs.CustomTabsServiceConnection;

/** The payment screen's tie to the browser's Custom Tabs service: a warmed-up client and its session. */
public class CustomTabsConnection extends CustomTabsServiceConnection {
    private final TicketPaymentActivity activity;

    public CustomTabsConnection(TicketPaymentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCustomTabsServiceConnected(ComponentName name, CustomTabsClient client) {
        activity.customTabsClient = client;
        client.warmup(0);
        activity.customTabsSession = client.newSession(null);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        activity.customTabsClient = null;
        activity.customTabsSession = null;
    }
}
