/* Stand-in for Play Billing's ProductDetailsResponseListener: j(result, productDetailsList). */
package com.android.billingclient.api;

import java.util.List;

public interface q_2 {

    void j(g_2 result, List productDetailsList);
}
