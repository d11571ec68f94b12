package gms.internal;

import com.google.android.gms.common.api.Status;

import v3.IStatusCallback;
import v3.TaskResults;
import x4.TaskSource;

/**
 * Delivers a status together with the value given at construction to the task source.
 */
final class StatusResultCallback extends IStatusCallback.StatusCallback {
    final TaskSource taskSource;
    final Object value;

    /**
     * The client argument is accepted but not stored.
     */
    StatusResultCallback(LocationClient client, Object value,
                         TaskSource taskSource) {
        super();
        this.value = value;
        this.taskSource = taskSource;
    }

    @Override
    public final void onStatus(Status status) {
        TaskResults.deliver(status, value, taskSource);
    }
}
