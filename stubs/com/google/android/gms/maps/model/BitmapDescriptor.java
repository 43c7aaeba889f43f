package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/**
 * Stand-in for the Google Maps SDK: a marker's picture.
 */
public final class BitmapDescriptor {
    public final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
