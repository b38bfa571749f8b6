// Stand-in for Android Maps Extensions' map fragment: the Maps API fragment stand-in, whose map
// getExtendedMap() wraps.
package com.androidmapsextensions;

public class SupportMapFragment extends com.google.android.gms.maps.SupportMapFragment {

    private GoogleMap extendedMap;

    public GoogleMap getExtendedMap() {
        if (extendedMap == null) {
            extendedMap = new GoogleMap(getMap());
        }
        return extendedMap;
    }
}
