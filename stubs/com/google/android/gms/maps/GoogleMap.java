package com.google.android.gms.maps;

import android.location.Location;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Google Maps SDK's map (a renderer, not rebuilt): it keeps the markers, lines and
 * the camera, projects linearly (Projection), and its SupportMapFragment lists the lines and the
 * markers in the shown box. There is no location source, so getMyLocation is null.
 */
public class GoogleMap {

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMapLongClickListener {
        void onMapLongClick(LatLng point);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }

    public interface OnMyLocationButtonClickListener {
        boolean onMyLocationButtonClick();
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    /** Told when the markers or the camera change (the fragment's list). */
    interface ChangeListener {
        void onMapChanged();
    }

    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2, 0, 0);
    private int width = 1080;
    private int height = 1920;
    private MapStyleOptions style;
    private ChangeListener changeListener;
    OnMarkerClickListener markerClickListener;
    OnMapClickListener mapClickListener;
    OnMapLongClickListener mapLongClickListener;
    OnCameraChangeListener cameraChangeListener;
    OnMyLocationChangeListener myLocationChangeListener;
    OnMyLocationButtonClickListener myLocationButtonClickListener;
    OnMapLoadedCallback mapLoadedCallback;

    void setChangeListener(ChangeListener listener) {
        changeListener = listener;
    }

    void setSize(int width, int height) {
        if (width > 0 && height > 0) {
            this.width = width;
            this.height = height;
        }
    }

    public final Marker addMarker(MarkerOptions options) {
        final Marker marker = new Marker(this, options);
        markers.add(marker);
        onMarkersChanged();
        return marker;
    }

    public final Polyline addPolyline(PolylineOptions options) {
        final Polyline line = new Polyline(options.getPoints());
        polylines.add(line);
        onMarkersChanged();
        return line;
    }

    /** The lines drawn, in the order they were added. */
    public final List<Polyline> getPolylines() {
        return polylines;
    }

    /** Removes every marker and line. */
    public final void clear() {
        markers.clear();
        polylines.clear();
        onMarkersChanged();
    }

    /** Called by a marker when it is removed. */
    public final void removeMarker(Marker marker) {
        markers.remove(marker);
        onMarkersChanged();
    }

    /** Called by a marker when it moves, is renamed, shown or hidden. */
    public final void onMarkersChanged() {
        if (changeListener != null) {
            changeListener.onMapChanged();
        }
    }

    /** The visible markers inside the shown box. */
    public final List<Marker> getMarkersInView() {
        final LatLngBounds box = getProjection().getVisibleRegion().latLngBounds;
        final List<Marker> shown = new ArrayList<>();
        for (Marker marker : markers) {
            if (marker.isVisible() && marker.getPosition() != null && box.contains(marker.getPosition())) {
                shown.add(marker);
            }
        }
        return shown;
    }

    public final CameraPosition getCameraPosition() {
        return camera;
    }

    public final Projection getProjection() {
        return new Projection(camera.target, camera.zoom, width, height);
    }

    public final UiSettings getUiSettings() {
        return uiSettings;
    }

    public final void moveCamera(CameraUpdate update) {
        float zoom = update.zoom != null ? update.zoom : camera.zoom;
        LatLng target = update.target != null ? update.target : camera.target;
        if (update.bounds != null) {
            target = update.bounds.getCenter();
            // The largest whole zoom at which the box fits the view.
            final double spanLat = Math.max(update.bounds.northeast.latitude - update.bounds.southwest.latitude, 1e-6);
            final double spanLng = Math.max(update.bounds.northeast.longitude - update.bounds.southwest.longitude, 1e-6);
            final double pixelsPerDegree = Math.min(width / spanLng, height / spanLat);
            zoom = (float) Math.floor(Math.log(pixelsPerDegree * 360 / 256) / Math.log(2));
        }
        // Tilt and bearing always go back to 0 here, whereas the Maps SDK keeps the camera's tilt
        // and bearing unless the update sets them.
        camera = new CameraPosition(target, zoom, 0, 0);
        if (cameraChangeListener != null) {
            cameraChangeListener.onCameraChange(camera);
        }
        onMarkersChanged();
    }

    public final void animateCamera(CameraUpdate update) {
        // The camera jumps at once here; the Maps SDK moves it smoothly over a default duration.
        moveCamera(update);
    }

    public final void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        // The move is instant and onFinish runs before this returns, so onCancel is never called;
        // the Maps SDK animates over durationMs and cancels if another move interrupts.
        moveCamera(update);
        if (callback != null) {
            callback.onFinish();
        }
    }

    public final Location getMyLocation() {
        return null;
    }

    /** There is no location source, so the my-location layer shows nothing. */
    public final void setMyLocationEnabled(boolean enabled) {
    }

    public final boolean setMapStyle(MapStyleOptions style) {
        this.style = style;
        // The style is not parsed and true is always returned; the Maps SDK returns false for a
        // style it cannot parse.
        return true;
    }

    public final void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public final void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public final void setOnMapLongClickListener(OnMapLongClickListener listener) {
        mapLongClickListener = listener;
    }

    public final void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    public final void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
        myLocationChangeListener = listener;
    }

    public final void setOnMyLocationButtonClickListener(OnMyLocationButtonClickListener listener) {
        myLocationButtonClickListener = listener;
    }

    public final void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        mapLoadedCallback = callback;
    }
}
