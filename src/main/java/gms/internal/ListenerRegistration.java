/*
 * Listener registration that cannot be pointed at a new listener: any attempt to set one throws
 * IllegalStateException, and clearing the registration is what completes the waiting task.
 */
package gms.internal;

import com.google.android.gms.tasks.TaskCompletionSource;

/**
 * Holds a listener that is fixed at construction; clear completes the task with a null
 * result.
 */
final class ListenerRegistration implements ListenerHolder {
    final com.google.android.gms.common.api.internal.ListenerHolder listener;
    final TaskCompletionSource taskSource;

    ListenerRegistration(LocationClient client, com.google.android.gms.common.api.internal.ListenerHolder listener,
                         TaskCompletionSource taskSource) {
        this.listener = listener;
        this.taskSource = taskSource;
    }

    @Override
    public final void setListener(com.google.android.gms.common.api.internal.ListenerHolder listener) {
        throw new IllegalStateException();
    }

    @Override
    public final com.google.android.gms.common.api.internal.ListenerHolder getListener() {
        return listener;
    }

    @Override
    public final void clear() {
        // TaskCompletionSource.setResult throws if the task is already complete, so clear is meant
        // to run only once per registration.
        taskSource.setResult(null);
    }
}
