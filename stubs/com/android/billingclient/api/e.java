/* Stand-in for Play Billing's BillingClientStateListener: e(result) = setup finished, f() = disconnected. */
package com.android.billingclient.api;

public interface e {

    void e(g_2 result);

    void f();
}
