package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

/**
 * Stand-in for the Google Maps SDK: a marker of a map; changes show in the map's list.
 */
public final class Marker {
    private final GoogleMap map;
    private LatLng position;
    private String title;
    private boolean visible = true;

    public Marker(GoogleMap map, MarkerOptions options) {
        this.map = map;
        this.position = options.getPosition();
        // Only position and title are kept; the options' icon, which the Maps SDK draws, is
        // dropped.
        this.title = options.getTitle();
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
        map.onMarkersChanged();
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
        map.onMarkersChanged();
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        map.onMarkersChanged();
    }

    public void remove() {
        map.removeMarker(this);
    }
}
