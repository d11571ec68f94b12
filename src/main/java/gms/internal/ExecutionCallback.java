package gms.internal;

/**
 * Told the outcome of a LocationClient call; onCleanup releases what the callback holds.
 */
abstract class ExecutionCallback {
    public abstract void onExecute(ExecutionResult result);

    public void onCleanup() {
    }
}
