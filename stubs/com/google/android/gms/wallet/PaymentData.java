/*
 * Stand-in for Google Pay (com.google.android.gms:play-services-wallet, not served): the payment data a finished Google Pay sheet returns in its result intent, as JSON.
 */
package com.google.android.gms.wallet;

import android.content.Intent;

public final class PaymentData {
    static final String EXTRA = "com.google.android.gms.wallet.PaymentData";

    private final String json;

    private PaymentData(String json) {
        this.json = json;
    }

    public static PaymentData getFromIntent(Intent intent) {
        String json = intent == null ? null : intent.getStringExtra(EXTRA);
        return json == null ? null : new PaymentData(json);
    }

    public String toJson() {
        return json;
    }
}
