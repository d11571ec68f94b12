/*
 * Read-only view of a contiguous range of a parent ImmutableList that stores only an offset and a
 * length. get checks the index against length and then shifts it by offset. Nested subList calls
 * re-slice the parent, so views do not stack. The array bounds reported for toArray are the
 * parent's start plus the offset. It reports itself as a partial view, which makes
 * ImmutableList.copyOf copy it.
 */
package gms.internal;

import javax.annotation.CheckForNull;

final class SubList extends ImmutableList {
    final ImmutableList parent;
    final transient int offset;
    final transient int length;

    SubList(ImmutableList parent, int offset, int length) {
        super();
        this.parent = parent;
        this.offset = offset;
        this.length = length;
    }

    @Override
    final int getEnd() {
        return parent.getStart() + offset + length;
    }

    @Override
    final int getStart() {
        return parent.getStart() + offset;
    }

    @Override
    final boolean isPartialView() {
        return true;
    }

    @Override
    @CheckForNull
    final Object[] internalArray() {
        return parent.internalArray();
    }

    @Override
    public final Object get(int index) {
        IndexChecks.checkElementIndex(index, length, "index");
        return parent.get(index + offset);
    }

    @Override
    public final ImmutableList subList(int fromIndex, int toIndex) {
        IndexChecks.checkRangeIndexes(fromIndex, toIndex, length);
        // Example: a view at offset 2 with length 4, asked for subList(1, 3), returns
        // parent.subList(3, 5).
        return parent.subList(fromIndex + offset, toIndex + offset);
    }

    @Override
    public final int size() {
        return length;
    }
}
