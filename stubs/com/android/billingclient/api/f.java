/* Stand-in for Play Billing's BillingFlowParams under its shrunk name: f.a() is the builder (a_2), which takes
   the product details params (b, a list of f.b_2) or one SkuDetails (c). */
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public final class f {

    /** Ids of the products to buy. */
    final List<String> productIds;

    private f(List<String> productIds) {
        this.productIds = productIds;
    }

    public static a_2 a() {
        return new a_2();
    }

    public static final class a_2 {

        private final List<String> productIds = new ArrayList<>();

        public a_2 b(List productDetailsParams) {
            for (Object params : productDetailsParams) {
                productIds.add(((b_2) params).details.b());
            }
            return this;
        }

        public a_2 c(SkuDetails skuDetails) {
            productIds.add(skuDetails.b());
            return this;
        }

        public f a() {
            return new f(new ArrayList<>(productIds));
        }
    }

    /** One product of the flow. */
    public static final class b_2 {

        final j_2 details;

        private b_2(j_2 details) {
            this.details = details;
        }

        public static Builder a() {
            return new Builder();
        }

        public static final class Builder {

            private j_2 details;

            public Builder b(j_2 productDetails) {
                details = productDetails;
                return this;
            }

            public b_2 a() {
                return new b_2(details);
            }
        }
    }
}
