/*
 * Read-only random-access list whose elements come from the subclasses' get and size. copyOf turns
 * any collection into one of these lists: it reuses an existing immutable list unless that list is
 * a partial view, and it rejects null elements. fromArray, of and subList return the shared empty
 * instance for zero length. The mutators shown throw UnsupportedOperationException, iteration goes
 * through IndexedListIterator, and equality, hashing and search work element by element in line
 * with the List contract.
 */
package gms.internal;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.RandomAccess;

import javax.annotation.CheckForNull;

public abstract class ImmutableList extends ImmutableCollection implements List, RandomAccess {
    /**
     * Shared by every empty list's listIterator, so no iterator is allocated for them; at size 0
     * it has neither a next nor a previous element.
     */
    private static final UnmodifiableListIterator EMPTY_ITERATOR =
            new IndexedListIterator(RegularImmutableList.EMPTY_LIST,0);

    ImmutableList() {
    }

    public static ImmutableList copyOf(Collection collection) {
        // We copy elements and check each one for nullness. This may throw
        // NullPointerException.

        if (collection instanceof ImmutableCollection) {
            // An immutable input gets no null scan; a partial view such as a SubList is copied
            // into a new array holding just its elements, while a full list is returned as it is.
            ImmutableList list = ((ImmutableCollection) collection).asImmutableList();
            if (list.isPartialView()) {
                // Example: a SubList with offset 2 and length 3 over a RegularImmutableList
                // reports start 2 and end 5, so toArray copies array[2..5) into a new 3-element
                // array.
                Object[] objects = list.toArray();
                return fromArray(objects, objects.length);
            }
            return list;
        }

        Object[] elements = collection.toArray();
        for (int i = 0; i < elements.length; i++) {
            // The message gives the position of the first null, for example "at index 2" for the
            // elements a, b, null.
            if (elements[i] == null) {
                throw new NullPointerException(new StringBuilder(20).append("at index ").append(i).toString());
            }
        }

        return fromArray(elements, elements.length);
    }

    static ImmutableList fromArray(Object[] array, int length) {
        // The array is wrapped, not copied, so callers must not change it later; length may be
        // smaller than array.length, and a zero length gives the shared EMPTY_LIST.
        return length == 0 ? RegularImmutableList.EMPTY_LIST:new RegularImmutableList(array, length);
    }

    public static ImmutableList of() {
        return RegularImmutableList.EMPTY_LIST;
    }

    @Deprecated
    @Override
    public final boolean addAll(int index, Collection newElements) {
        throw new UnsupportedOperationException();
    }

    @Deprecated
    @Override
    public final void add(int index, Object e) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final UnmodifiableIterator unmodifiableIterator() {
        return listIterator(0);
    }

    @Override
    public final ListIterator listIterator() {
        return listIterator(0);
    }

    @Override
    public final UnmodifiableListIterator listIterator(int index) {
        IndexChecks.checkPositionIndex(index, size(), "index");
        // Empty lists share EMPTY_ITERATOR instead of allocating a new iterator.
        if (isEmpty()) {
            return EMPTY_ITERATOR;
        }
        return new IndexedListIterator(this, index);
    }

    @Deprecated
    @Override
    public final Object remove(int i) {
        throw new UnsupportedOperationException();
    }

    @Deprecated
    @Override
    public final Object set(int index, Object element) {
        throw new UnsupportedOperationException();
    }

    /**
     * {@inheritDoc}
     *
     * @throws IndexOutOfBoundsException if {@code fromIndex} or {@code toIndex} is out of bounds
     */
    @Override
    public ImmutableList subList(int fromIndex, int toIndex) {
        IndexChecks.checkRangeIndexes(fromIndex, toIndex, size());
        int length = toIndex - fromIndex;
        // A request for the whole range returns this list and an empty one returns the shared
        // empty list; any other range becomes a SubList view over this list. Example: on a
        // 5-element list, subList(1, 4) gives offset 1 and length 3, while subList(0, 5) returns
        // this.
        if (length == size()) {
            return this;
        }
        switch (length) {
            case 0:
                return RegularImmutableList.EMPTY_LIST;
            default:
                return new SubList(this, fromIndex, length);
        }
    }

    @Override
    public final boolean contains(@CheckForNull Object object) {
        return indexOf(object) >= 0;
    }

    @Override
    public final Iterator iterator() {
        return listIterator(0);
    }

    @Override
    public final int indexOf(@CheckForNull Object object) {
        // null is never searched for, so indexOf(null) is -1 and contains(null) is false.
        if (object == null) {
            return -1;
        }
        int size = size();
        for (int i = 0; i < size; i++) {
            if (object.equals(get(i))) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public final int hashCode() {
        int size = size();
        int hashCode = 1;
        for (int i = 0; i < size; i++) {
            // Same formula as List.hashCode, so an equal List of any type hashes the same; for
            // elements a, b the result is 31 * (31 * 1 + a.hashCode()) + b.hashCode().
            hashCode = 31 * hashCode + get(i).hashCode();
        }
        return hashCode;
    }

    @Override
    public final boolean equals(@CheckForNull Object object) {
        if (object == this) {
            return true;
        }
        if (!(object instanceof List)) {
            return false;
        }
        List that = (List) object;
        int size = size();
        if (size!= that.size()) {
            return false;
        }
        // Random-access lists are compared by index; other lists are walked with iterators so that
        // they are not indexed inside a loop.
        if (that instanceof RandomAccess) {
            for (int i = 0; i < size; i++) {
                if (!Equivalence.equal(get(i), that.get(i))) {
                    return false;
                }
            }
            return true;
        } else {
            Iterator otherIterator = that.iterator();
            Iterator localIterator = iterator();
            while (localIterator.hasNext()) {
                if (!otherIterator.hasNext() || !Equivalence.equal(localIterator.next(),otherIterator.next())) {
                    return false;
                }
            }
            // The sizes already matched, but the other iterator is still checked for leftover
            // elements before the lists count as equal.
            return !otherIterator.hasNext();
        }
    }

    @Override
    public final int lastIndexOf(@CheckForNull Object object) {
        if (object == null) {
            return -1;
        }
        // Scans from the end so that the last match is found first.
        for (int i = size() - 1; i >= 0; i--) {
            if (object.equals(get(i))) {
                return i;
            }
        }
        return -1;
    }

    @Deprecated
    @Override
    public final ImmutableList asImmutableList() {
        // Already an immutable list covering all of its own elements, so no copy is made.
        return this;
    }

    @Override
    int copyInto(Object[] dst, int offset) {
        // Copying starts at dst[offset]; the index just past the last element is returned.
        int size = size();
        // dst needs room for offset + size elements; otherwise ArrayIndexOutOfBoundsException is
        // thrown after part of the copy has been done.
        for (int i = 0; i < size; i++) {
            dst[offset + i] = get(i);
        }
        return offset + size;
    }
}
