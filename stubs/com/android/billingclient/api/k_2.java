/* Stand-in for Play Billing's purchases listeners (purchases updated by a purchase flow, and the answer
   to a purchases query): k(result, purchases). */
package com.android.billingclient.api;

import java.util.List;

public interface k_2 {

    void k(g_2 result, List purchases);
}
