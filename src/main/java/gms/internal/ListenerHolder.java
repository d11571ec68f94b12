package gms.internal;

/**
 * Holds the listener registered for location updates.
 */
public interface ListenerHolder {
    /**
     * Holds the current listener; implementations decide whether it can be replaced.
     */
    void setListener(com.google.android.gms.common.api.internal.d_2 listener);

    com.google.android.gms.common.api.internal.d_2 getListener();

    void clear();
}
