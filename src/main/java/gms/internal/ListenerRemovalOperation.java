/*
 * Location API call that unregisters a LocationListener. When executed, it builds a listener key
 * from the listener and the simple name of LocationListener, asks the LocationClient to remove
 * updates for that key, and passes the outcome back through a callback made from this operation.
 */
package gms.internal;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.internal.ListenerHolders;
import com.google.android.gms.location.LocationListener;

final class ListenerRemovalOperation extends ApiOperation {
    final LocationListener key;

    ListenerRemovalOperation(OperationFactory factory,
                             GoogleApiClient client,
                             LocationListener key) {
        super(client);
        this.key = key;
    }

    @Override
    protected final void doExecute(Api.AnyClient apiClient) {
        ((LocationClient) apiClient).removeLocationUpdates(ListenerHolders.createListenerKey(key,
                LocationListener.class.getSimpleName()), true, OperationFactory.createCallback(this));
    }
}
