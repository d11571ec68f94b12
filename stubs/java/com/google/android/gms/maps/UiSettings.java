// Stand-in for Google Maps' UiSettings (play-services-maps): the map's control switches.
package com.google.android.gms.maps;

/**
 * Only stores each switch, whereas Maps shows or hides controls with it.
 */
public final class UiSettings {
    private boolean compassEnabled;
    private boolean zoomControlsEnabled;
    private boolean zoomGesturesEnabled = true;

    UiSettings() {
    }

    public void setCompassEnabled(boolean enabled) {
        compassEnabled = enabled;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }

    public void setZoomGesturesEnabled(boolean enabled) {
        zoomGesturesEnabled = enabled;
    }
}
