package gms.internal;

import java.util.Objects;

/**
 * List backed by the first length slots of an array, which it does not copy.
 */
final class RegularImmutableList extends ImmutableList {
    static final ImmutableList EMPTY_LIST = new RegularImmutableList(new Object[0], 0);
    final transient Object[] array;
    private final transient int length;

    RegularImmutableList(Object[] array, int length) {
        this.array = array;
        this.length = length;
    }

    /**
     * Returns the object at the specified position in this list.
     *
     * @param index the index to retrieve, between 0 (inclusive) and length (exclusive)
     * @return the object at that specified position
     * @throws IndexOutOfBoundsException if {@code index} is negative or is not less than {@code
     *     size()}
     */
    @Override
    public final Object get(int index) {
        IndexChecks.checkElementIndex(index, length, "index");
        @SuppressWarnings("unchecked")
        Object result = array[index];
        // Null slots throw here, which keeps the no-null rule of ImmutableList.
        Objects.requireNonNull(result);
        return result;
    }

    @Override
    final Object[] internalArray() {
        return array;
    }

    @Override
    final int getStart() {
        return 0;
    }

    @Override
    final int getEnd() {
        return length;
    }

    @Override
    final boolean isPartialView() {
        return false;
    }

    @Override
    final int copyInto(Object[] dst, int offset) {
        // Copies the elements into dst from dst[offset] on and returns the index just past them.
        System.arraycopy(array, 0, dst, offset, length);
        return offset + length;
    }

    @Override
    public final int size() {
        return length;
    }
}
