package gms.internal;

/**
 * Index checks that throw IndexOutOfBoundsException naming the bad index.
 */
final class IndexChecks {
    private IndexChecks() {
    }

    /** A position may equal size (the place after the last element). */
    static void checkPositionIndex(int index, int size, String desc) {
        if (index < 0 || index > size) {
            throw new IndexOutOfBoundsException(desc + " (" + index + ") must be in 0.." + size);
        }
    }

    static void checkElementIndex(int index, int size, String desc) {
        if (index < 0 || index >= size) {
            throw new IndexOutOfBoundsException(desc + " (" + index + ") must be in 0.." + (size - 1));
        }
    }

    static void checkRangeIndexes(int start, int end, int size) {
        if (start < 0 || end < start || end > size) {
            throw new IndexOutOfBoundsException("range " + start + ".." + end + " not in 0.." + size);
        }
    }
}
