// Stand-in for the Maps API map: keeps the camera in memory and draws nothing; the markers it makes
// are not kept. Camera moves end at once (animateCamera does what moveCamera does); bounds are
// framed for the size of the view the map sits in.
package com.google.android.gms.maps;

import android.util.DisplayMetrics;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public class GoogleMap {

    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), CameraUpdate.MIN_ZOOM);
    private View view;

    /** The view that holds the map; its size is the map's size. */
    public void setView(View view) {
        this.view = view;
    }

    public Marker addMarker(MarkerOptions options) {
        return new Marker(options);
    }

    public void clear() {
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void moveCamera(CameraUpdate update) {
        int width = 256;
        int height = 256;
        float density = 1f;
        // For a bounds update before layout Maps throws IllegalStateException; this stub frames
        // for the screen instead.
        if (view != null) {
            DisplayMetrics metrics = view.getResources().getDisplayMetrics();
            density = metrics.density;
            // Before layout the map is taken to fill the screen.
            width = view.getWidth() > 0 ? view.getWidth() : metrics.widthPixels;
            height = view.getHeight() > 0 ? view.getHeight() : metrics.heightPixels;
        }
        camera = update.applyTo(camera, width, height, density);
    }

    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }
}
