package gms.internal;

import q4.ListenerCleanup;
import v3.TaskResults;
import x4.TaskSource;

/**
 * Reports only the status of the execution; cleanup runs the listener cleanup.
 */
final class RemoveListenerCallback extends ExecutionCallback {
    final TaskSource taskSource;
    final ListenerCleanup listener;

    RemoveListenerCallback(TaskSource taskSource,
                           ListenerCleanup listener) {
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
        listener.cleanup();
    }
}
