// Stand-in for Google Play services' ListenerHolder (play-services-base): holds a listener until it
// is cleared, and the key the listener is registered under.
package com.google.android.gms.common.api.internal;

import java.util.function.Consumer;

public final class ListenerHolder<L> {
    /** Keys are equal when they name the same listener under the same type. */
    public record ListenerKey<L>(L listener, String type) {
    }

    private final ListenerKey<L> key;
    private volatile L listener;

    ListenerHolder(L listener, String type) {
        this.listener = listener;
        key = new ListenerKey<>(listener, type);
    }

    public ListenerKey<L> getListenerKey() {
        return key;
    }

    /** Once cleared, the holder hands its listener to no one. */
    public void clear() {
        listener = null;
    }

    public void notifyListener(Consumer<? super L> notifier) {
        L current = listener;
        if (current != null) {
            notifier.accept(current);
        }
    }
}
