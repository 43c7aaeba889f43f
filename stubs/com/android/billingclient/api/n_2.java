/* Stand-in for Play Billing's QueryProductDetailsParams under its shrunk name: n_2.a().b(products).a(), each
   product n_2.b_2.a().b(productId).c(productType).a(). */
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public final class n_2 {

    final List<b_2> products;

    private n_2(List<b_2> products) {
        this.products = products;
    }

    public static Builder a() {
        return new Builder();
    }

    public static final class Builder {

        private final List<b_2> products = new ArrayList<>();

        /**
         * Products are only appended, while the library rejects an empty product list or products
         * of mixed types.
         */
        public Builder b(List productList) {
            for (Object product : productList) {
                products.add((b_2) product);
            }
            return this;
        }

        public n_2 a() {
            return new n_2(new ArrayList<>(products));
        }
    }

    public static final class b_2 {

        final String productId;
        final String productType;

        private b_2(String productId, String productType) {
            this.productId = productId;
            this.productType = productType;
        }

        public static Builder a() {
            return new Builder();
        }

        public static final class Builder {

            private String productId;
            private String productType;

            public Builder b(String id) {
                productId = id;
                return this;
            }

            public Builder c(String type) {
                productType = type;
                return this;
            }

            /**
             * A null id or type is accepted here, while the library's Product builder throws for
             * either.
             */
            public b_2 a() {
                return new b_2(productId, productType);
            }
        }
    }
}
