package gms.internal;

import com.google.android.gms.common.api.Status;

/**
 * The outcome of a LocationClient call.
 */
interface ExecutionResult {
    Status getStatus();
}
