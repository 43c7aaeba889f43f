/*
 * Thin adapter for Glide under its shrunk name (the app calls b_2.a(context)): hands on to the
 * served com.bumptech.glide.Glide.
 */
package com.bumptech.glide;

import android.content.Context;

public final class b_2 {

    private b_2() {
    }

    /** The Glide instance of the context's application. */
    public static Glide a(Context context) {
        return Glide.get(context);
    }
}
