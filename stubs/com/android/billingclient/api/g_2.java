/* Stand-in for Play Billing's BillingResult under its shrunk name (the billing library is not served):
   b() = response code (0 OK, 1 user cancelled, 3 billing unavailable, 8 item not owned), a() = debug message. */
package com.android.billingclient.api;

public final class g_2 {

    private final int code;
    private final String message;

    public g_2(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int b() {
        return code;
    }

    public String a() {
        return message;
    }
}
