package gms.internal;

/**
 * Holds a listener that can be swapped; the old listener is cleared before it is replaced.
 */
final class ReplaceableListener implements ListenerHolder {
    private com.google.android.gms.common.api.internal.ListenerHolder listener;

    ReplaceableListener(com.google.android.gms.common.api.internal.ListenerHolder listener) {
        this.listener = listener;
    }

    @Override
    public final synchronized void setListener(com.google.android.gms.common.api.internal.ListenerHolder listener) {
        // Passing the same instance does nothing, so the current listener is not cleared.
        if (this.listener != listener) {
            this.listener.clear();
            this.listener = listener;
        }
    }

    @Override
    public final synchronized com.google.android.gms.common.api.internal.ListenerHolder getListener() {
        return listener;
    }

    @Override
    public final void clear() {
    }
}
