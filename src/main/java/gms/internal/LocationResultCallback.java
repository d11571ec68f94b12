package gms.internal;

import android.location.Location;

import com.google.android.gms.common.api.Status;

import v3.TaskResults;
import x4.TaskSource;

/**
 * Passes a location result and its status on to the task source.
 */
final class LocationResultCallback extends LocationCallbackBase {
    final TaskSource callback;

    /**
     * The client argument is accepted but not stored.
     */
    LocationResultCallback(LocationClient client, TaskSource callback) {
        super();
        this.callback = callback;
    }

    @Override
    public final void onLocationResult(Status status, Location location) {
        TaskResults.deliver(status, location, callback);
    }
}
