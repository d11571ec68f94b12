/*
 * Delivers one location lookup to a task: a successful status makes the Location the task's
 * result, and any other status fails the task with an API exception.
 */
package gms.internal;

import android.location.Location;

import com.google.android.gms.common.api.Status;

import com.google.android.gms.common.api.internal.TaskUtil;
import com.google.android.gms.tasks.TaskCompletionSource;

final class LocationResultCallback extends LocationCallbackBase {
    final TaskCompletionSource taskSource;

    LocationResultCallback(LocationClient client, TaskCompletionSource taskSource) {
        super();
        this.taskSource = taskSource;
    }

    @Override
    public final void onLocationResult(Status status, Location location) {
        TaskUtil.setResultOrApiException(status, location, taskSource);
    }
}
