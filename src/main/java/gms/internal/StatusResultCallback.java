/*
 * Binder status callback that completes a task: the remote side's Status decides whether the task
 * receives the stored value as its result or fails with an API exception. Because it extends
 * IStatusCallback.Stub, onResult can be called across processes.
 */
package gms.internal;

import com.google.android.gms.common.api.Status;

import com.google.android.gms.common.api.internal.IStatusCallback;
import com.google.android.gms.common.api.internal.TaskUtil;
import com.google.android.gms.tasks.TaskCompletionSource;

final class StatusResultCallback extends IStatusCallback.Stub {
    final TaskCompletionSource taskSource;
    final Object value;

    StatusResultCallback(LocationClient client, Object value,
                         TaskCompletionSource taskSource) {
        super();
        this.value = value;
        this.taskSource = taskSource;
    }

    @Override
    public final void onResult(Status status) {
        TaskUtil.setResultOrApiException(status, value, taskSource);
    }
}
