package gms.internal;

/**
 * Cancels a location call (UnregisterCallback's cleanup).
 */
interface LocationCanceller {
    void cancel();
}
