/* Stand-in for Play Billing's ProductDetails under its shrunk name: b() = product id, a() = the one-time
   purchase offer, whose a() is the price text. */
package com.android.billingclient.api;

public final class j_2 {

    private final String productId;
    private final a_2 offer;

    public j_2(String productId, String price) {
        this.productId = productId;
        this.offer = new a_2(price);
    }

    public String b() {
        return productId;
    }

    public a_2 a() {
        return offer;
    }

    /** The one-time purchase offer. */
    public static final class a_2 {

        private final String price;

        a_2(String price) {
            this.price = price;
        }

        public String a() {
            return price;
        }
    }
}
