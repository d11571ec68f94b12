/*
 * Completes a task when an execution finishes: the execution's status decides between giving the
 * fixed data value to the task as its result and failing the task with an API exception. Cleanup
 * does nothing.
 */
package gms.internal;

import com.google.android.gms.common.api.internal.TaskUtil;
import com.google.android.gms.tasks.TaskCompletionSource;

final class DataResultCallback extends ExecutionCallback {
    final TaskCompletionSource taskSource;
    final Object data;

    DataResultCallback(Object data, TaskCompletionSource taskSource) {
        super();
        this.data = data;
        this.taskSource = taskSource;
    }

    @Override
    public final void onExecute(ExecutionResult executionResult) {
        TaskUtil.setResultOrApiException(executionResult.getStatus(), data, taskSource);
    }


    @Override
    public final void onCleanup() {
    }
}
