// Stand-in for the Maps API marker image (a given bitmap or the default pin in a hue); the map
// stand-in draws nothing, so it holds no image.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    BitmapDescriptor() {
    }
}
