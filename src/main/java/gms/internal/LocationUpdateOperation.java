/*
 * Location API call that starts location updates. When executed, it wraps the stored listener
 * holder in a ReplaceableListener so the listener can be swapped later, then passes it with the
 * LocationRequest to the LocationClient. The outcome comes back through a callback made from this
 * operation.
 */
package gms.internal;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;

final class LocationUpdateOperation extends ApiOperation {
    final com.google.android.gms.common.api.internal.ListenerHolder callback;
    final LocationRequest request;

    LocationUpdateOperation(OperationFactory factory,
                            GoogleApiClient client,
                            com.google.android.gms.common.api.internal.ListenerHolder callback,
                            LocationRequest request) {
        super(client);
        this.callback = callback;
        this.request = request;
    }

    @Override
    protected final void doExecute(Api.AnyClient apiClient) {
        ((LocationClient) apiClient).requestLocationUpdates(new ReplaceableListener(callback), request,
                OperationFactory.createCallback(this));
    }
}
