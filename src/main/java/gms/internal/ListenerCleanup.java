package gms.internal;

/**
 * Releases a listener whose updates were removed (RemoveListenerCallback's cleanup).
 */
interface ListenerCleanup {
    void cleanup();
}
