// Stand-in for Google Maps' CameraUpdate (play-services-maps): a camera move, made by
// CameraUpdateFactory.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {
    private final LatLng target;
    private final float zoom;

    /** A null target keeps the camera's target; a NaN zoom keeps its zoom. */
    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    CameraPosition applyTo(CameraPosition camera) {
        return CameraPosition.fromLatLngZoom(target != null ? target : camera.target,
                Float.isNaN(zoom) ? camera.zoom : zoom);
    }
}
