/*
 * Drives the fused location API through a connected GoogleApiClient under Robolectric. Simulated
 * GPS fixes from the shadow LocationManager reach a listener that records each latitude. connect
 * runs before every test and idles the main looper so the client is connected before any request
 * is made. fix also idles after each simulated location so the callback has run before the next
 * step or assertion.
 */
package gms.internal;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The old-style fused location API, as the location screens call it on a connected client. */
@RunWith(RobolectricTestRunner.class)
public class LocationOperationsTest {
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Zero intervals ask for every fix as it arrives, and high accuracy matches the GPS fixes that
     * are simulated.
     */
    private final LocationRequest request = new LocationRequest().setInterval(0).setFastestInterval(0)
            .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    private final List<Double> fixes = new ArrayList<>();
    /**
     * Only latitude is recorded; each fix differs only in latitude, since longitude is held at
     * 77.6.
     */
    private final LocationListener listener = location -> fixes.add(location.getLatitude());
    private GoogleApiClient client;

    @Before
    public void connect() {
        client = new GoogleApiClient.Builder(app).addApi(LocationServices.API).build();
        client.connect();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void fix(double latitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(77.6);
        // Feeds the location to the shadow of the app's own LocationManager as a GPS fix.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void requestedListenerGetsFixesUntilRemoved() {
        LocationServices.FusedLocationApi.requestLocationUpdates(client, request, listener);
        fix(12.9);
        fix(13.0);
        LocationServices.FusedLocationApi.removeLocationUpdates(client, listener);
        // After removal the 13.1 fix must not be recorded.
        fix(13.1);
        assertEquals(List.of(12.9, 13.0), fixes);
    }

    /** A second request for the same listener replaces the first: one delivery per fix, under the new request. */
    @Test
    public void requestingAgainReplacesTheRegistration() {
        LocationServices.FusedLocationApi.requestLocationUpdates(client, request, listener);
        // The second request for the same listener allows one update. If both registrations were
        // kept, the first would also record 12.9 and 13.0. With the replacement, 12.9 uses up the
        // single update and 13.0 is dropped.
        LocationServices.FusedLocationApi.requestLocationUpdates(client,
                new LocationRequest().setInterval(0).setFastestInterval(0)
                        .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY).setNumUpdates(1), listener);
        fix(12.9);
        fix(13.0);
        assertEquals(List.of(12.9), fixes);
    }
}
