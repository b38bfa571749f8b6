// Stand-in for the Maps API camera move: a new centre, a new zoom, or bounds to frame with a
// padding; applied to the map's camera by GoogleMap.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {

    static final float MIN_ZOOM = 2f;
    static final float MAX_ZOOM = 21f;
    /** Width in dp of the whole world at zoom 0. */
    private static final double WORLD_DP = 256;

    private final LatLng target;
    private final Float zoom;
    private final LatLngBounds bounds;
    private final int padding;

    CameraUpdate(LatLng target, Float zoom, LatLngBounds bounds, int padding) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
        this.padding = padding;
    }

    static float clampZoom(double zoom) {
        return (float) Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
    }

    private static double mercatorY(double latitude) {
        double lat = Math.max(-85.0, Math.min(85.0, latitude));
        return Math.log(Math.tan(Math.PI / 4 + Math.toRadians(lat) / 2));
    }

    /** The camera after this update, for a map of the given size in pixels. */
    CameraPosition applyTo(CameraPosition camera, int widthPx, int heightPx, float density) {
        if (bounds == null) {
            return new CameraPosition(target != null ? target : camera.target, zoom != null ? zoom : camera.zoom);
        }
        // The largest zoom at which the bounds fit in the map less the padding on each side.
        double widthDp = Math.max(1, widthPx - 2 * padding) / density;
        double heightDp = Math.max(1, heightPx - 2 * padding) / density;
        double lngSpan = (bounds.northeast.longitude - bounds.southwest.longitude) / 360.0;
        double latSpan = (mercatorY(bounds.northeast.latitude) - mercatorY(bounds.southwest.latitude)) / (2 * Math.PI);
        double fit = MAX_ZOOM;
        if (lngSpan > 0) {
            fit = Math.min(fit, Math.log(widthDp / (WORLD_DP * lngSpan)) / Math.log(2));
        }
        if (latSpan > 0) {
            fit = Math.min(fit, Math.log(heightDp / (WORLD_DP * latSpan)) / Math.log(2));
        }
        return new CameraPosition(bounds.getCenter(), clampZoom(fit));
    }
}
