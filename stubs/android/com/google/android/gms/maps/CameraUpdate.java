// Stand-in for Google Play services' com.google.android.gms.maps.CameraUpdate: the camera move
// asked for, either bounds to fit with padding in pixels, or a point at a zoom level.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {

    private final LatLngBounds bounds;
    private final int padding;
    private final LatLng latLng;
    private final float zoom;

    CameraUpdate(LatLngBounds bounds, int padding, LatLng latLng, float zoom) {
        this.bounds = bounds;
        this.padding = padding;
        this.latLng = latLng;
        this.zoom = zoom;
    }
}
