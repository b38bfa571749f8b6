// Stand-in for Android Maps Extensions' map, under the names MapActivity calls: a(settings)
// marker display settings (taken, as nothing is drawn), a() UI settings, b(update) moveCamera,
// a(update) animateCamera, a(listener) info-window click listener. It keeps its markers and hands
// on to the Maps API GoogleMap stand-in (camera in memory, nothing drawn). showInfoWindow and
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

    /** Builds a marker's info window: b the whole window, or else a its contents. */
    public interface InfoWindowAdapter {
        View a(Marker marker);

        View b(Marker marker);
    }

    /** Told when a marker's info window is tapped. */
    public interface c {
        void a(Marker marker);
    }

    private final com.google.android.gms.maps.GoogleMap real;
    private final List<Marker> markers = new ArrayList<Marker>();
    private InfoWindowAdapter infoWindowAdapter;
    private c infoWindowClickListener;

    public GoogleMap(com.google.android.gms.maps.GoogleMap real) {
        this.real = real;
    }

    public void a(c_2 settings) {
    }

    public UiSettings a() {
        return real.getUiSettings();
    }

    public void b(CameraUpdate update) {
        real.moveCamera(update);
    }

    public void a(CameraUpdate update) {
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

    public void a(c listener) {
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
        View window = infoWindowAdapter.b(marker);
        return window != null ? window : infoWindowAdapter.a(marker);
    }

    /** A tap on a marker's info window. */
    public void clickInfoWindow(Marker marker) {
        if (infoWindowClickListener != null) {
            infoWindowClickListener.a(marker);
        }
    }
}
