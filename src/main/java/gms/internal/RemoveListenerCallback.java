/*
 * Completes a task from an execution's status with no result value, failing it with an API
 * exception when the status is not a success, and passes cleanup on to its ListenerCleanup.
 */
package gms.internal;

import com.google.android.gms.common.api.internal.TaskUtil;
import com.google.android.gms.tasks.TaskCompletionSource;

final class RemoveListenerCallback extends ExecutionCallback {
    final TaskCompletionSource taskSource;
    final ListenerCleanup listener;

    RemoveListenerCallback(TaskCompletionSource taskSource,
                           ListenerCleanup listener) {
        super();
        this.taskSource = taskSource;
        this.listener = listener;
    }

    @Override
    public final void onExecute(ExecutionResult executionResult) {
        TaskUtil.setResultOrApiException(executionResult.getStatus(), taskSource);
    }

    @Override
    public final void onCleanup() {
        listener.cleanup();
    }
}
