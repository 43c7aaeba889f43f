/* Stand-in for Play Billing's Purchase (members under their shrunk names). The stand-in store never
   creates one: only test code may. f() = product ids, a() = original JSON, e() = signature,
   d() = purchase token, b() = state (1 purchased), c() = purchase time in ms, g() = acknowledged. */
package com.android.billingclient.api;

import java.util.List;

public class Purchase {

    private final List<String> products;
    private final String json;
    private final String signature;
    private final String token;
    private final int state;
    private final long time;
    private final boolean acknowledged;

    public Purchase(List<String> products, String json, String signature, String token, int state, long time, boolean acknowledged) {
        this.products = products;
        this.json = json;
        this.signature = signature;
        this.token = token;
        this.state = state;
        this.time = time;
        this.acknowledged = acknowledged;
    }

    public List<String> f() {
        return products;
    }

    public String a() {
        return json;
    }

    public String e() {
        return signature;
    }

    public String d() {
        return token;
    }

    public int b() {
        return state;
    }

    public long c() {
        return time;
    }

    public boolean g() {
        return acknowledged;
    }
}
