/*
 * Two-way read-only list iterator over positions 0 to size, where subclasses supply only
 * elementAt. The cursor sits between elements: next returns the element at the cursor and then
 * moves forward, while previous moves back first and then returns that element.
 */
package gms.internal;

import java.util.NoSuchElementException;

abstract class BaseListIterator extends UnmodifiableListIterator {
    private final int size;
    private int index;

    protected BaseListIterator(int size, int position) {
        IndexChecks.checkPositionIndex(position, size, "index");
        this.size = size;
        this.index = position;
    }

    protected abstract Object elementAt(int index);

    @Override
    public final boolean hasNext() {
        return index < size;
    }

    @Override
    public final boolean hasPrevious() {
        return index > 0;
    }

    @Override
    public final Object next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        return elementAt(index++);
    }

    @Override
    public final int nextIndex() {
        return index;
    }

    @Override
    public final Object previous() {
        if (!hasPrevious()) {
            throw new NoSuchElementException();
        }
        return elementAt(--index);
    }

    @Override
    public final int previousIndex() {
        // Gives -1 when the cursor is at the start instead of throwing.
        return index - 1;
    }
}
