// Stand-in for Google Maps' MarkerOptions (play-services-maps): what a new marker shows.
package com.google.android.gms.maps.model;

public final class MarkerOptions {
    LatLng position;
    String title;
    boolean draggable;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions draggable(boolean draggable) {
        this.draggable = draggable;
        return this;
    }
}
