/* Stand-in for Play Billing's SkuDetailsResponseListener: i(result, skuDetailsList). */
package com.android.billingclient.api;

import java.util.List;

public interface m_2 {

    void i(g_2 result, List skuDetailsList);
}
