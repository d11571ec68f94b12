// Stand-in for Google Play services' TaskUtil (play-services-base): completes a task from a call's
// status.
package com.google.android.gms.common.api.internal;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.TaskCompletionSource;

public class TaskUtil {
    public static void setResultOrApiException(Status status, TaskCompletionSource<Void> source) {
        setResultOrApiException(status, null, source);
    }

    /** A successful status completes the task with the result; any other fails it with an ApiException. */
    public static <R> void setResultOrApiException(Status status, R result, TaskCompletionSource<R> source) {
        if (status.isSuccess()) {
            source.setResult(result);
        } else {
            source.setException(new ApiException(status));
        }
    }
}
