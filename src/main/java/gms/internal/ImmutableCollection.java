package gms.internal;

import java.io.Serializable;
import java.lang.reflect.Array;
import java.util.AbstractCollection;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.Objects;

import javax.annotation.CheckForNull;

/**
 * Base for immutable collections. Every mutator throws UnsupportedOperationException.
 */
public abstract class ImmutableCollection extends AbstractCollection implements Serializable {
    private static final Object[] EMPTY_ARRAY = {};

    ImmutableCollection() {
    }

    /**
     * If this is backed by an array, this method returns that array, or {@code null} otherwise. When
     * this returns non-null, the elements at indices in [{@link #getStart()}, {@link #getEnd()}) are
     * the elements in this collection.
     */
    @CheckForNull
    Object[] internalArray() {
        throw null;
    }

    int copyInto(Object[] dst, int offset) {
        throw null;
    }

    /**
     * If this is backed by an array, this returns the index of the first provided element in that
     * array. Otherwise, the result is unspecified.
     */
    int getStart() {
        throw null;
    }

    /**
     * If this is backed by an array, this returns the index after the last provided element in that
     * array. Otherwise, the result is unspecified.
     */
    int getEnd() {
        throw null;
    }

    public ImmutableList asImmutableList() {
        throw null;
    }

    abstract boolean isPartialView();

    @Deprecated
    @Override
    public final boolean add(Object e) {
        throw new UnsupportedOperationException();
    }

    @Deprecated
    @Override
    public final boolean remove(@CheckForNull Object object) {
        throw new UnsupportedOperationException();
    }

    @Deprecated
    @Override
    public final boolean addAll(Collection newElements) {
        throw new UnsupportedOperationException();
    }

    @Deprecated
    @Override
    public final boolean removeAll(Collection oldElements) {
        throw new UnsupportedOperationException();
    }

    @Deprecated
    @Override
    public final boolean retainAll(Collection elementsToKeep) {
        throw new UnsupportedOperationException();
    }

    @Deprecated
    @Override
    public final void clear() {
        throw new UnsupportedOperationException();
    }

    public abstract UnmodifiableIterator unmodifiableIterator();

    @Override
    public Iterator iterator() {
        return unmodifiableIterator();
    }

    @Override
    public final Object[] toArray() {
        return toArray(EMPTY_ARRAY);
    }

    /**
     * Follows the Collection.toArray contract. An array that is too small is replaced by a new one
     * of the same component type. An array that is too large gets null just after the last
     * element.
     */
    @Override
    public final Object[] toArray(Object[] other) {
        // A null target throws at once, even when the collection is empty.
        Objects.requireNonNull(other);
        int size = size();

        if (other.length < size) {
            // Array-backed collections copy their range straight from the backing array, with no
            // per-element copy.
            Object[] internal = internalArray();
            if (internal != null) {
                return Arrays.copyOfRange(internal, getStart(), getEnd(), other.getClass());
            }
            other = (Object[]) Array.newInstance(other.getClass().getComponentType(), size);
        } else if (other.length > size) {
            other[size] = null;
        }
        copyInto(other, 0);
        return other;
    }

}
