package gms.internal;

import q4.LocationListener;

/**
 * Removes location updates that were registered under the given listener key.
 */
final class ListenerRemovalOperation extends ApiOperation {
    final LocationListener key;

    ListenerRemovalOperation(OperationFactory factory,
                             com.google.android.gms.common.api.g_2 client,
                             LocationListener key) {
        super(client);
        this.key = key;
    }

    @Override
    protected final void r(com.google.android.gms.common.api.a_2.b_2 apiClient) {
        ((LocationClient) apiClient).removeLocationUpdates(com.google.android.gms.common.api.internal.e_2.c(key,
                LocationListener.class.getSimpleName()), true, OperationFactory.createCallback(this));
    }
}
