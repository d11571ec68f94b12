// Stand-in for Google Play services' LocationServices (play-services-location). Play services
// cannot run here: fixes come from Android's LocationManager (see FusedLocationProviderClient).
package com.google.android.gms.location;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

public final class LocationServices {
    public static final Api API = new Api();

    /** Listener API: fixes reach the listener on the main thread until it is removed. */
    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi() {
        @Override
        public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener) {
            new FusedLocationProviderClient(client.getContext())
                    .register(listener, request, Looper.getMainLooper(), listener::onLocationChanged);
        }

        @Override
        public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
            new FusedLocationProviderClient(client.getContext()).unregister(listener);
        }
    };

    private LocationServices() {
    }

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }
}
