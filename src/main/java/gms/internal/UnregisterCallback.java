package gms.internal;

import q4.LocationCanceller;
import v3.TaskResults;
import x4.TaskSource;

/**
 * Reports only the status of the execution; cleanup cancels the listener.
 */
final class UnregisterCallback extends ExecutionCallback {
    final TaskSource taskSource;
    final LocationCanceller listener;

    UnregisterCallback(TaskSource taskSource,
                       LocationCanceller listener) {
        super();
        this.taskSource = taskSource;
        this.listener = listener;
    }

    @Override
    public final void onExecute(ExecutionResult executionResult) {
        TaskResults.deliverStatus(executionResult.getStatus(), taskSource);
    }

    @Override
    public final void onCleanup() {
        listener.cancel();
    }
}
