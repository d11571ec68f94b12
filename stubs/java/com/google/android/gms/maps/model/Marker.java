// Stand-in for Google Maps' Marker (play-services-maps): a marker on the stand-in GoogleMap.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {
    private final List<Marker> mapMarkers;
    private final String title;
    private LatLng position;
    private boolean visible = true;

    /** Made by GoogleMap.addMarker, which passes the map's list of markers. */
    public Marker(List<Marker> mapMarkers, MarkerOptions options) {
        this.mapMarkers = mapMarkers;
        title = options.title;
        position = options.position;
        mapMarkers.add(this);
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void remove() {
        mapMarkers.remove(this);
    }
}
