/*
 * Base for read-only list iterators: subclasses supply the navigation methods, while remove, add
 * and set are final and always throw, so no subclass can change the list.
 */
package gms.internal;

import java.util.ListIterator;

/**
 * List iterator whose add and set always throw UnsupportedOperationException.
 */
public abstract class UnmodifiableListIterator extends UnmodifiableIterator implements ListIterator {
    protected UnmodifiableListIterator() {
    }

    @Deprecated
    @Override
    public final void add(Object e) {
        throw new UnsupportedOperationException();
    }

    @Deprecated
    @Override
    public final void set(Object e) {
        throw new UnsupportedOperationException();
    }
}
