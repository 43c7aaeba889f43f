/* Stand-in for Play Billing's SkuDetails (members under their shrunk names): b() = product id, a() = price text. */
package com.android.billingclient.api;

public class SkuDetails {

    private final String sku;
    private final String price;

    public SkuDetails(String sku, String price) {
        this.sku = sku;
        this.price = price;
    }

    public String b() {
        return sku;
    }

    public String a() {
        return price;
    }
}
