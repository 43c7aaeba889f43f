/* Stand-in for Play Billing's QueryPurchasesParams under its shrunk name: o_2.a().b(productType).a(). */
package com.android.billingclient.api;

public final class o_2 {

    final String productType;

    private o_2(String productType) {
        this.productType = productType;
    }

    public static Builder a() {
        return new Builder();
    }

    public static final class Builder {

        private String productType;

        public Builder b(String type) {
            productType = type;
            return this;
        }

        /**
         * A null type passes here, while the library's builder throws when no product type was
         * set.
         */
        public o_2 a() {
            return new o_2(productType);
        }
    }
}
