// Stand-in for Google Play services' ListenerHolders (play-services-base).
package com.google.android.gms.common.api.internal;

/**
 * Unlike Play services, takes no Looper, so listeners hear on the notifying caller's thread.
 */
public class ListenerHolders {
    public static <L> ListenerHolder<L> createListenerHolder(L listener, String type) {
        return new ListenerHolder<>(listener, type);
    }

    public static <L> ListenerHolder.ListenerKey<L> createListenerKey(L listener, String type) {
        return new ListenerHolder.ListenerKey<>(listener, type);
    }
}
