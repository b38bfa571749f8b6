// Stand-in for Android Maps Extensions' map, with the members MapActivity calls: setClustering
// (taken, as nothing is drawn), getUiSettings, moveCamera, animateCamera, addMarker,
// setInfoWindowAdapter and setOnInfoWindowClickListener. It keeps its markers and hands on to the
// Maps API GoogleMap stand-in (camera in memory, nothing drawn). showInfoWindow and
// clickInfoWindow let a caller play the user's part: the window is built by the adapter the app
// set, the click goes to its listener.
package com.androidmapsextensions;

import android.view.View;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.CameraPosition;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

    /**
     * Builds a marker's info window: getInfoWindow the whole window, or else getInfoContents its
     * contents.
     */
    public interface InfoWindowAdapter {
        View getInfoContents(Marker marker);

        View getInfoWindow(Marker marker);
    }

    /** Told when a marker's info window is tapped. */
    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    private final com.google.android.gms.maps.GoogleMap real;
    private final List<Marker> markers = new ArrayList<Marker>();
    private InfoWindowAdapter infoWindowAdapter;
    private OnInfoWindowClickListener infoWindowClickListener;

    public GoogleMap(com.google.android.gms.maps.GoogleMap real) {
        this.real = real;
    }

    public void setClustering(ClusteringSettings settings) {
    }

    public UiSettings getUiSettings() {
        return real.getUiSettings();
    }

    public void moveCamera(CameraUpdate update) {
        real.moveCamera(update);
    }

    public void animateCamera(CameraUpdate update) {
        real.animateCamera(update);
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(real.addMarker(options.real));
        markers.add(marker);
        return marker;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        this.infoWindowAdapter = adapter;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        this.infoWindowClickListener = listener;
    }

    public List<Marker> getMarkers() {
        return new ArrayList<Marker>(markers);
    }

    public CameraPosition getCameraPosition() {
        return real.getCameraPosition();
    }

    /** The info window the app builds for a marker; null when it builds none. */
    public View showInfoWindow(Marker marker) {
        if (infoWindowAdapter == null) {
            return null;
        }
        View window = infoWindowAdapter.getInfoWindow(marker);
        return window != null ? window : infoWindowAdapter.getInfoContents(marker);
    }

    /** A tap on a marker's info window. */
    public void clickInfoWindow(Marker marker) {
        if (infoWindowClickListener != null) {
            infoWindowClickListener.onInfoWindowClick(marker);
        }
    }
}
