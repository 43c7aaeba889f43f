package com.google.android.gms.maps.model;

/**
 * Stand-in for the Google Maps SDK: what a marker is made from.
 */
public final class MarkerOptions {
    private LatLng position;
    private String title;
    private BitmapDescriptor icon;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    /** Where the icon sits on the position; nothing is drawn, so it is not kept. */
    public MarkerOptions anchor(float u, float v) {
        return this;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }
}
