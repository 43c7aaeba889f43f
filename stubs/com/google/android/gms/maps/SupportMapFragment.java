package com.google.android.gms.maps;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the Google Maps SDK's map fragment. Nothing is drawn: the view lists the lines (their
 * point counts) and the markers in the shown box under a line with the camera's centre and zoom; a tap on a marker's row is a tap
 * on the marker, a tap on the camera line a tap on the map's centre.
 */
public class SupportMapFragment extends Fragment implements GoogleMap.ChangeListener {
    private final GoogleMap map = new GoogleMap();
    private final List<OnMapReadyCallback> pending = new ArrayList<>();
    private boolean ready;
    private TextView cameraLine;
    private LinearLayout rows;

    public static SupportMapFragment newInstance() {
        return new SupportMapFragment();
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        if (ready) {
            callback.onMapReady(map);
        } else {
            pending.add(callback);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is a text list instead of a map, so no long press ever reaches
        // mapLongClickListener, which the Maps SDK calls on a long press.
        final LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        cameraLine = new TextView(inflater.getContext());
        cameraLine.setOnClickListener(v -> {
            if (map.mapClickListener != null) {
                map.mapClickListener.onMapClick(map.getCameraPosition().target);
            }
        });
        rows = new LinearLayout(inflater.getContext());
        rows.setOrientation(LinearLayout.VERTICAL);
        final ScrollView scroll = new ScrollView(inflater.getContext());
        scroll.addView(rows);
        root.addView(cameraLine);
        root.addView(scroll);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        map.setChangeListener(this);
        view.addOnLayoutChangeListener((v, l, t, r, b, ol, ot, or, ob) -> map.setSize(r - l, b - t));
        ready = true;
        for (OnMapReadyCallback callback : new ArrayList<>(pending)) {
            callback.onMapReady(map);
        }
        pending.clear();
        // onMapLoaded runs here right after the view is made, with nothing rendered, and only for
        // a callback set before then; the Maps SDK calls it once the map has finished rendering.
        if (map.mapLoadedCallback != null) {
            map.mapLoadedCallback.onMapLoaded();
        }
        onMapChanged();
    }

    @Override
    public void onMapChanged() {
        if (rows == null) {
            return;
        }
        final CameraPosition camera = map.getCameraPosition();
        cameraLine.setText(String.format(Locale.ROOT, "%.5f, %.5f  zoom %.1f", camera.target.latitude, camera.target.longitude, camera.zoom));
        rows.removeAllViews();
        for (Polyline line : map.getPolylines()) {
            final TextView row = new TextView(rows.getContext());
            row.setText(String.format(Locale.ROOT, "line through %d points", line.getPoints().size()));
            rows.addView(row);
        }
        for (final Marker marker : map.getMarkersInView()) {
            final TextView row = new TextView(rows.getContext());
            row.setText(marker.getTitle() != null ? marker.getTitle() : marker.getPosition().toString());
            row.setPadding(0, 12, 0, 12);
            row.setOnClickListener(v -> {
                if (map.markerClickListener != null) {
                    map.markerClickListener.onMarkerClick(marker);
                }
            });
            rows.addView(row);
        }
    }
}
