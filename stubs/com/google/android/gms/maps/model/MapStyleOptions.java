package com.google.android.gms.maps.model;

import android.content.Context;

/**
 * Stand-in for the Google Maps SDK: a map style (JSON), kept but not drawn.
 */
public final class MapStyleOptions {
    public final String json;

    public MapStyleOptions(String json) {
        this.json = json;
    }

    public static MapStyleOptions loadRawResourceStyle(Context context, int resourceId) {
        try (java.io.InputStream in = context.getResources().openRawResource(resourceId)) {
            return new MapStyleOptions(new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8));
        } catch (java.io.IOException | RuntimeException e) {
            return new MapStyleOptions("");
        }
    }
}
