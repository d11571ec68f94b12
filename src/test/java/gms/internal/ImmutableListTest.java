/*
 * Exercises ImmutableList as a read-only java.util.List. copyOf snapshots a source and rejects
 * nulls. Equality and hash code follow the List contract against other list types, and subList
 * returns views that nest on the parent. copyInto writes into an array from an offset, iterators
 * walk both ways, and every mutator throws.
 */
package gms.internal;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import org.junit.Test;

public class ImmutableListTest {
    /**
     * "b" appears twice so that indexOf and lastIndexOf differ: 1 and 4.
     */
    private final List<String> source = new ArrayList<>(Arrays.asList("a", "b", "c", "d", "b"));

    @Test public void copyOfRefusesNullNamingItsIndex() {
        // The message names the position of the first null, here index 1.
        assertEquals("at index 1", assertThrows(NullPointerException.class,
                () -> ImmutableList.copyOf(Arrays.asList("a", null, "c"))).getMessage());
    }

    @Test public void behavesAsAListAndKeepsNoLinkToItsSource() {
        ImmutableList list = ImmutableList.copyOf(source);
        // Changing the source after the copy must not show in the list.
        source.set(0, "z");
        assertEquals(list, new LinkedList<>(Arrays.asList("a", "b", "c", "d", "b")));
        assertNotEquals(list, new LinkedList<>(Arrays.asList("a", "b", "c", "d", "x")));
        assertNotEquals(list, Arrays.asList("a", "b", "c", "d"));
        assertEquals(Arrays.asList("a", "b", "c", "d", "b").hashCode(), list.hashCode());
        assertEquals(1, list.indexOf("b"));
        assertEquals(4, list.lastIndexOf("b"));
        assertEquals(-1, list.indexOf(null));
        // Copying an ImmutableList gives back the same instance, and copying an empty list gives
        // the shared empty instance.
        assertSame(list, ImmutableList.copyOf(list));
        assertSame(ImmutableList.of(), ImmutableList.copyOf(new ArrayList<>()));
        Object[] big = {"1", "2", "3", "4", "5", "6", "7"};
        // The seven-slot array is larger than the five elements, so it is filled in place. The
        // slot after the last element is set to null, and slot 6 keeps "7".
        assertSame(big, list.toArray(big));
        assertArrayEquals(new Object[] {"a", "b", "c", "d", "b", null, "7"}, big);
        assertArrayEquals(new String[] {"a", "b", "c", "d", "b"}, (String[]) list.toArray(new String[0]));
    }

    @Test public void subListIsAViewAndNestsOnTheParent() {
        ImmutableList list = ImmutableList.copyOf(source);
        // subList(1, 4) is b, c, d, and subList(1, 3) of that is c, d.
        List<?> sub = list.subList(1, 4).subList(1, 3);
        assertEquals(Arrays.asList("c", "d"), sub);
        assertArrayEquals(new String[] {"c", "d"}, sub.toArray(new String[0]));
        assertEquals(sub, ImmutableList.copyOf(sub));
        // The full range returns the list itself, and an empty range returns the shared empty
        // list.
        assertSame(list, list.subList(0, 5));
        assertSame(ImmutableList.of(), list.subList(2, 2));
        assertThrows(IndexOutOfBoundsException.class, () -> list.subList(3, 2));
        // The nested view has two elements, so index 2 is out of range even though the parent has
        // more.
        assertThrows(IndexOutOfBoundsException.class, () -> sub.get(2));
    }

    @Test public void copyIntoStartsAtTheOffsetAndReturnsTheEnd() {
        ImmutableList list = ImmutableList.copyOf(Arrays.asList("a", "b", "c"));
        Object[] dst = new Object[6];
        // "a", "b" and "c" land at 1 to 3 and the call returns 4, the next free slot. The sublist
        // b, c then lands at 4 and 5 and returns 6.
        assertEquals(4, list.copyInto(dst, 1));
        assertEquals(6, list.subList(1, 3).copyInto(dst, 4));
        assertArrayEquals(new Object[] {null, "a", "b", "c", "b", "c"}, dst);
    }

    @Test public void iteratorsWalkBothWaysAndMutatorsThrow() {
        ImmutableList list = ImmutableList.copyOf(source);
        // An iterator started at size 5 is past the end. previous() gives element 4, "b", after
        // which previousIndex is 3.
        ListIterator<Object> it = list.listIterator(5);
        assertFalse(it.hasNext());
        assertEquals("b", it.previous());
        assertEquals(3, it.previousIndex());
        // 6 is greater than the size, so it is refused.
        assertThrows(IndexOutOfBoundsException.class, () -> list.listIterator(6));
        assertThrows(UnsupportedOperationException.class, it::remove);
        assertThrows(UnsupportedOperationException.class, () -> it.set("x"));
        assertThrows(UnsupportedOperationException.class, () -> list.add("x"));
        assertThrows(UnsupportedOperationException.class, () -> list.set(0, "x"));
        assertThrows(UnsupportedOperationException.class, list::clear);
        assertEquals(5, list.size());
    }
}
