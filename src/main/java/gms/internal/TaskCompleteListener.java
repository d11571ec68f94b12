package gms.internal;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;

import com.google.android.gms.common.api.internal.BaseImplementation.ResultHolder;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

/**
 * Forwards the outcome of a task to a {@link ResultHolder}.
 */
public final class TaskCompleteListener implements OnCompleteListener {
    public final ResultHolder callback;

    public TaskCompleteListener(ResultHolder callback) {
        this.callback = callback;
    }

    /**
     * Cancellation is checked before success, and a failure exception of type ApiException supplies its own
     * status; any other failure maps to RESULT_INTERNAL_ERROR.
     */
    @Override
    public final void onComplete(Task task) {
        if (task.isCanceled()) {
            callback.setFailedResult(Status.RESULT_CANCELED);
            return;
        }
        if (task.isSuccessful()) {
            callback.setResult(Status.RESULT_SUCCESS);
            return;
        }
        Exception exception = task.getException();
        if (exception instanceof ApiException) {
            callback.setResult(((ApiException) exception).getStatus());
        } else {
            callback.setResult(Status.RESULT_INTERNAL_ERROR);
        }
    }
}
