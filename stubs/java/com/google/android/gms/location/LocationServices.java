// Stand-in for Google Play services' LocationServices (play-services-location). Play services
// cannot run here: fixes come from Android's LocationManager (see FusedLocationProviderClient).
package com.google.android.gms.location;

import android.content.Context;

import com.google.android.gms.common.api.Api;
import gms.internal.LocationApi;
import gms.internal.OperationFactory;

public final class LocationServices {
    public static final Api API = LocationApi.API;

    /** Listener API, run through gms.internal: fixes reach the listener on the main thread until it is removed. */
    public static final FusedLocationProviderApi FusedLocationApi = new OperationFactory();

    private LocationServices() {
    }

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }
}
