// Stand-in for Android Maps Extensions' marker; hands on to the Maps API Marker stand-in.
package com.androidmapsextensions;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;

public class Marker {

    final com.google.android.gms.maps.model.Marker real;

    Marker(com.google.android.gms.maps.model.Marker real) {
        this.real = real;
    }

    public String getTitle() {
        return real.getTitle();
    }

    public LatLng getPosition() {
        return real.getPosition();
    }

    public void setIcon(BitmapDescriptor icon) {
        real.setIcon(icon);
    }
}
