// Stand-in for Google Play services' IStatusCallback (play-services-base): where a service call
// reports its status. Play services cannot run here, so it is a plain in-process callback.
package com.google.android.gms.common.api.internal;

import com.google.android.gms.common.api.Status;

public interface IStatusCallback {
    void onResult(Status status);

    abstract class Stub implements IStatusCallback {
    }
}
