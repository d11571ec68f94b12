package gms.internal;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.internal.ListenerHolders;
import com.google.android.gms.location.FusedLocationProviderApi;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;

/**
 * The listener API of fused location (LocationServices.FusedLocationApi): each call becomes an
 * operation that the GoogleApiClient runs against its LocationClient.
 */
public final class OperationFactory implements FusedLocationProviderApi {
    @Override
    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener) {
        client.execute(new LocationUpdateOperation(this, client,
                ListenerHolders.createListenerHolder(listener, LocationListener.class.getSimpleName()), request));
    }

    @Override
    public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        client.execute(new ListenerRemovalOperation(this, client, listener));
    }

    /** Gives the outcome of a LocationClient call to the operation as its result. */
    static ExecutionCallback createCallback(ApiOperation operation) {
        return new ExecutionCallback() {
            @Override
            public void onExecute(ExecutionResult result) {
                operation.setResult(result.getStatus());
            }
        };
    }
}
