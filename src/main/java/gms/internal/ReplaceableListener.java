package gms.internal;

/**
 * Holds a listener that can be swapped; the old listener's a() runs before it is replaced.
 */
final class ReplaceableListener implements ListenerHolder {
    private com.google.android.gms.common.api.internal.d_2 listener;

    ReplaceableListener(com.google.android.gms.common.api.internal.d_2 listener) {
        this.listener = listener;
    }

    @Override
    public final synchronized void setListener(com.google.android.gms.common.api.internal.d_2 listener) {
        // Passing the same instance does nothing, so a() is not called on the current listener.
        if (this.listener != listener) {
            this.listener.a();
            this.listener = listener;
        }
    }

    @Override
    public final synchronized com.google.android.gms.common.api.internal.d_2 getListener() {
        return listener;
    }

    @Override
    public final void clear() {
    }
}
