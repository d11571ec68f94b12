package gms.internal;

import com.google.android.gms.common.api.Status;

import v3.ResultCallback;
import x4.OnCompleteListener;
import x4.Task;

/**
 * Forwards the outcome of a task to a {@link ResultCallback}.
 */
public final class TaskCompleteListener implements OnCompleteListener {
    public final ResultCallback callback;

    public TaskCompleteListener(ResultCallback callback) {
        this.callback = callback;
    }

    /**
     * Cancellation is checked before success, and a failure exception of type b_2 supplies its own
     * status; any other failure maps to Status.m.
     */
    @Override
    public final void onComplete(Task task) {
        final ResultCallback localCallback = this.callback;
        if (task.isCanceled()) {
            localCallback.setCanceled(Status.k);
            return;
        }
        if (task.isSuccessful()) {
            localCallback.setStatus(Status.o);
            return;
        }
        Exception exception = task.getException();
        if (exception instanceof com.google.android.gms.common.api.b_2) {
            localCallback.setStatus(((com.google.android.gms.common.api.b_2) exception).a());
        } else {
            localCallback.setStatus(Status.m);
        }
    }
}
