/* Stand-in for Play Billing's AcknowledgePurchaseParams under its shrunk name: a_2.b().b(token).a(). */
package com.android.billingclient.api;

public final class a_2 {

    final String token;

    private a_2(String token) {
        this.token = token;
    }

    public static Builder b() {
        return new Builder();
    }

    public static final class Builder {

        private String token;

        public Builder b(String purchaseToken) {
            token = purchaseToken;
            return this;
        }

        /**
         * No token check here, while Play Billing's AcknowledgePurchaseParams builder throws when
         * no purchase token was set.
         */
        public a_2 a() {
            return new a_2(token);
        }
    }
}
