package com.google.android.gms.maps;

/**
 * Stand-in for the Google Maps SDK: the map's controls (there are none to show).
 */
public final class UiSettings {
    public boolean myLocationButtonEnabled;
    public boolean mapToolbarEnabled = true;
    public boolean rotateGesturesEnabled = true;

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }

    public void setMapToolbarEnabled(boolean enabled) {
        mapToolbarEnabled = enabled;
    }

    public void setRotateGesturesEnabled(boolean enabled) {
        rotateGesturesEnabled = enabled;
    }
}
