package gms.internal;

import android.content.Context;
import android.location.Location;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.ListenerHolder.ListenerKey;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;

import java.util.HashMap;
import java.util.Map;

/**
 * The location API's client on a GoogleApiClient. The location service keeps one registration per
 * listener key, whichever client made it; its fixes come from Android's LocationManager (through
 * FusedLocationProviderClient) and go to the listener the registration holds at that time.
 */
final class LocationClient implements Api.AnyClient {
    private static final ExecutionResult DONE = () -> Status.RESULT_SUCCESS;

    private static final Map<ListenerKey<?>, Registration> registrations = new HashMap<>();

    private final FusedLocationProviderClient provider;

    LocationClient(Context context) {
        provider = LocationServices.getFusedLocationProviderClient(context);
    }

    /** A new request under a registered key replaces that registration's listener and request. */
    void requestLocationUpdates(ListenerHolder holder, LocationRequest request, ExecutionCallback callback) {
        ListenerKey<?> key = holder.getListener().getListenerKey();
        Registration registration = registrations.get(key);
        if (registration == null) {
            registration = new Registration(holder);
            registrations.put(key, registration);
        } else {
            registration.holder.setListener(holder.getListener());
        }
        provider.requestLocationUpdates(request, registration, Looper.getMainLooper());
        callback.onExecute(DONE);
    }

    /** Stops the updates registered under the key; clear also ends the registration's holder. */
    void removeLocationUpdates(ListenerKey<?> key, boolean clear, ExecutionCallback callback) {
        Registration registration = registrations.remove(key);
        if (registration != null) {
            provider.removeLocationUpdates(registration);
            if (clear) {
                registration.holder.clear();
            }
        }
        callback.onExecute(DONE);
    }

    private static final class Registration extends LocationCallback {
        final ListenerHolder holder;

        Registration(ListenerHolder holder) {
            this.holder = holder;
        }

        @Override
        public void onLocationResult(LocationResult result) {
            for (Location location : result.getLocations()) {
                holder.getListener().notifyListener(listener -> ((LocationListener) listener).onLocationChanged(location));
            }
        }
    }
}
