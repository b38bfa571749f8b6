// Stand-in for the Maps API UI settings; setZoomControlsEnabled switches the map's zoom controls,
// which the map stand-in doesn't draw.
package com.google.android.gms.maps;

public final class UiSettings {

    UiSettings() {
    }

    public void setZoomControlsEnabled(boolean enabled) {
    }
}
