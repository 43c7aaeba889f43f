/* Stand-in for Play Billing's SkuDetailsParams under its shrunk name: p_2.c().c(skuType).b(skus).a(). */
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public final class p_2 {

    final List<String> skus;

    private p_2(List<String> skus) {
        this.skus = skus;
    }

    public static Builder c() {
        return new Builder();
    }

    public static final class Builder {

        private final List<String> skus = new ArrayList<>();

        /**
         * The type is dropped here, while the library keeps it and requires it when building.
         */
        public Builder c(String skuType) {
            return this;
        }

        public Builder b(List skuList) {
            for (Object sku : skuList) {
                skus.add((String) sku);
            }
            return this;
        }

        public p_2 a() {
            return new p_2(new ArrayList<>(skus));
        }
    }
}
