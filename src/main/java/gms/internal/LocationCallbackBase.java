package gms.internal;

import android.location.Location;

import com.google.android.gms.common.api.Status;

/**
 * Told the status and the fix of a location call.
 */
abstract class LocationCallbackBase {
    public abstract void onLocationResult(Status status, Location location);
}
