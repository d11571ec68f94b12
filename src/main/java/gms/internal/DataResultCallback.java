package gms.internal;

import v3.TaskResults;
import x4.TaskSource;

/**
 * Reports the execution status along with fixed data; there is nothing to clean up.
 */
final class DataResultCallback extends ExecutionCallback {
    final TaskSource taskSource;
    final Object data;

    DataResultCallback(Object data, TaskSource taskSource) {
        super();
        this.data = data;
        this.taskSource = taskSource;
    }

    @Override
    public final void onExecute(ExecutionResult executionResult) {
        TaskResults.deliver(executionResult.getStatus(), data, taskSource);
    }


    @Override
    public final void onCleanup() {
    }
}
