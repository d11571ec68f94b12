// Stand-in for Google Play services' FusedLocationProviderClient (play-services-location). Play
// services cannot run here, so the fixes come from Android's LocationManager (GPS and network
// providers), which a Robolectric run can feed through ShadowLocationManager.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

public class FusedLocationProviderClient {
    /** Registrations of every client, by the caller's callback or listener. */
    private static final Map<Object, android.location.LocationListener> registrations = new HashMap<>();

    private final LocationManager manager;

    FusedLocationProviderClient(Context context) {
        manager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    /** The newest fix any provider holds, or null when none has one. */
    public Task<Location> getLastLocation() {
        Location newest = null;
        for (String provider : manager.getAllProviders()) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                newest = location;
            }
        }
        return Tasks.forResult(newest);
    }

    public Task<Void> requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
        register(callback, request, looper,
                location -> callback.onLocationResult(new LocationResult(Collections.singletonList(location))));
        return Tasks.forResult(null);
    }

    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        unregister(callback);
        return Tasks.forResult(null);
    }

    /**
     * Asks the request's providers for fixes on the looper and hands each to the sink, until
     * the key is unregistered or the request's number of updates is reached. Registering a key
     * again replaces its earlier request.
     */
    void register(Object key, LocationRequest request, Looper looper, Consumer<Location> sink) {
        unregister(key);
        android.location.LocationListener listener = new android.location.LocationListener() {
            int delivered;

            @Override
            public void onLocationChanged(Location location) {
                if (++delivered >= request.numUpdates) {
                    unregister(key);
                }
                sink.accept(location);
            }
        };
        registrations.put(key, listener);
        List<String> known = manager.getAllProviders();
        for (String provider : request.providers()) {
            if (known.contains(provider)) {
                manager.requestLocationUpdates(provider, Math.min(request.interval, request.fastestInterval), 0,
                        listener, looper);
            }
        }
    }

    void unregister(Object key) {
        android.location.LocationListener listener = registrations.remove(key);
        if (listener != null) {
            manager.removeUpdates(listener);
        }
    }
}
