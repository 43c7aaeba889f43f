/*
 * Stand-in for Play Billing's BillingClient under its shrunk name (the billing library and the Play
 * Store are not available). It plays a store that lists every in-app product it is asked about at
 * one list price, holds no purchases, and whose purchase flow always ends cancelled by the user:
 * nothing can be bought, so the app stays unpaid. Answers arrive on the main thread, as the
 * library's do.
 *   f(context).d(purchasesListener).b().a() builds a client; k(listener) connects; d() = ready;
 *   b() = end connection; c(feature) = feature support; e(activity, params) = launch a purchase flow;
 *   a(ack, listener) = acknowledge; g(productQuery, listener) = product details; j(skuQuery, listener)
 *   = SKU details; h(query, listener) and i(type, listener) = the purchases held.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class c_2 {

    /** The store's list price of every product. */
    public static final String LIST_PRICE = "1.00 EUR";

    public static final int OK = 0;
    public static final int USER_CANCELED = 1;
    public static final int SERVICE_DISCONNECTED = -1;
    public static final int ITEM_NOT_OWNED = 8;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final k_2 purchasesListener;
    private boolean ready;

    private c_2(k_2 purchasesListener) {
        this.purchasesListener = purchasesListener;
    }

    public static Builder f(Context context) {
        return new Builder();
    }

    public static final class Builder {

        private k_2 listener;

        public Builder d(k_2 purchasesUpdatedListener) {
            listener = purchasesUpdatedListener;
            return this;
        }

        /** Pending purchases are accepted (none ever arrive). */
        public Builder b() {
            return this;
        }

        public c_2 a() {
            return new c_2(listener);
        }
    }

    /** Listener of an acknowledgement. */
    public interface AcknowledgeListener {
        void a(g_2 result);
    }

    public void k(e stateListener) {
        handler.post(() -> {
            ready = true;
            stateListener.e(new g_2(OK, ""));
        });
    }

    public boolean d() {
        return ready;
    }

    public void b() {
        ready = false;
    }

    public g_2 c(String feature) {
        return ready ? new g_2(OK, "") : new g_2(SERVICE_DISCONNECTED, "Not connected");
    }

    /** The flow opens and the user leaves it without paying. */
    public g_2 e(Activity activity, f params) {
        if (!ready) {
            return new g_2(SERVICE_DISCONNECTED, "Not connected");
        }
        handler.post(() -> purchasesListener.k(new g_2(USER_CANCELED, "Purchase cancelled"), null));
        return new g_2(OK, "");
    }

    /** Nothing was bought, so there is nothing to acknowledge. */
    public void a(a_2 params, AcknowledgeListener listener) {
        handler.post(() -> listener.a(new g_2(ITEM_NOT_OWNED, "Item not owned: " + params.token)));
    }

    public void g(n_2 params, q_2 listener) {
        List<j_2> details = new ArrayList<>();
        for (n_2.b_2 product : params.products) {
            details.add(new j_2(product.productId, LIST_PRICE));
        }
        handler.post(() -> listener.j(answer(), details));
    }

    public void j(p_2 params, m_2 listener) {
        List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.skus) {
            details.add(new SkuDetails(sku, LIST_PRICE));
        }
        handler.post(() -> listener.i(answer(), details));
    }

    public void h(o_2 params, k_2 listener) {
        handler.post(() -> listener.k(answer(), ready ? Collections.emptyList() : null));
    }

    public void i(String productType, k_2 listener) {
        handler.post(() -> listener.k(answer(), ready ? Collections.emptyList() : null));
    }

    private g_2 answer() {
        return ready ? new g_2(OK, "") : new g_2(SERVICE_DISCONNECTED, "Not connected");
    }
}
