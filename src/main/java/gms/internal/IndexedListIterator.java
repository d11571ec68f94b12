/*
 * Iterates an ImmutableList by position, reading each element with the list's get; the iteration
 * bound is the list size at construction time.
 */
package gms.internal;

final class IndexedListIterator extends BaseListIterator {
    private final ImmutableList list;

    IndexedListIterator(ImmutableList list, int index) {
        super(list.size(), index);
        this.list = list;
    }

    @Override
    protected final Object elementAt(int index) {
        return list.get(index);
    }
}
