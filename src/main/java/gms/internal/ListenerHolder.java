package gms.internal;

/**
 * Holds the listener registered for location updates.
 */
public interface ListenerHolder {
    /**
     * Holds the current listener; implementations decide whether it can be replaced.
     */
    void setListener(com.google.android.gms.common.api.internal.ListenerHolder listener);

    com.google.android.gms.common.api.internal.ListenerHolder getListener();

    void clear();
}
