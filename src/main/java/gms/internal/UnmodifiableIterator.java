/*
 * Base for read-only iterators: subclasses supply hasNext and next, while remove is final and
 * cannot be re-enabled.
 */
package gms.internal;

import java.util.Iterator;

/**
 * Iterator whose remove always throws UnsupportedOperationException.
 */
public abstract class UnmodifiableIterator implements Iterator {
    protected UnmodifiableIterator() {
    }

    @Deprecated
    @Override
    public final void remove() {
        throw new UnsupportedOperationException();
    }
}
