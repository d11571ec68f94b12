// Stand-in for Google Play services' LocationRequest (play-services-location). Its values drive
// the Android LocationManager requests that stand in for the fused provider.
package com.google.android.gms.location;

import android.location.LocationManager;

public class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;

    long interval = 60_000;
    long fastestInterval = 60_000;
    int priority = 102; // balanced power and accuracy
    int numUpdates = Integer.MAX_VALUE;

    public LocationRequest setInterval(long millis) {
        interval = millis;
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        fastestInterval = millis;
        return this;
    }

    public LocationRequest setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    public LocationRequest setNumUpdates(int count) {
        numUpdates = count;
        return this;
    }

    /** High accuracy asks GPS and the network; other priorities ask the network only. */
    String[] providers() {
        return priority == PRIORITY_HIGH_ACCURACY
                ? new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}
                : new String[] {LocationManager.NETWORK_PROVIDER};
    }
}
