package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Google Maps SDK: a line of a map, through its points in order.
 */
public final class Polyline {
    private final List<LatLng> points;

    public Polyline(List<LatLng> points) {
        this.points = new ArrayList<>(points);
    }

    public List<LatLng> getPoints() {
        return points;
    }
}
