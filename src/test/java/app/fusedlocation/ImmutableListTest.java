/*
 * Checks RegularImmutableList as a read-only List. It covers size and bounds taken from a count
 * shorter than its array, equality and hashCode against other lists, sub-lists and their
 * iterators, and refused changes.
 */
package app.fusedlocation;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

import org.junit.Test;

public class ImmutableListTest {

    @Test
    public void listsReadLikeListsAndRefuseChanges() {
        // Built first, before anything else touches ImmutableList.
        RegularImmutableList list = new RegularImmutableList(new Object[] {"a", "b", "c", "d", "x"}, 4);
        // The array holds five elements but the count is four, so "x" lies outside the list and
        // get(4) throws.
        assertEquals(4, list.size());
        assertEquals("c", list.get(2));
        assertThrows(IndexOutOfBoundsException.class, () -> list.get(4));
        assertEquals(Arrays.asList("a", "b", "c", "d"), list);
        // Equality holds both ways, including with a LinkedList, while a shorter list is unequal.
        assertEquals(list, new LinkedList<>(Arrays.asList("a", "b", "c", "d")));
        assertFalse(list.equals(Arrays.asList("a", "b", "c")));
        assertEquals(Arrays.asList("a", "b", "c", "d").hashCode(), list.hashCode());
        assertArrayEquals(new Object[] {"a", "b", "c", "d"}, list.toArray());

        // subList(1, 4) covers b, c and d; its indexes start again at 0, so d is at 2 and get(3)
        // is out of bounds.
        ImmutableList sub = list.subList(1, 4);
        assertEquals(Arrays.asList("b", "c", "d"), sub);
        assertEquals(2, sub.indexOf("d"));
        assertTrue(sub.contains("c"));
        assertFalse(sub.contains("a"));
        assertEquals(Arrays.asList("c", "d"), sub.subList(1, 3));
        // A full-range sub-list returns the list itself, and an empty range returns the shared
        // EMPTY instance.
        assertSame(list, list.subList(0, 4));
        assertSame(RegularImmutableList.EMPTY, sub.subList(2, 2));
        assertThrows(IndexOutOfBoundsException.class, () -> sub.get(3));

        // From index 1 of the sub-list, next gives c then d. previous then steps back to d,
        // leaving previousIndex at 1.
        ListIterator it = sub.listIterator(1);
        assertEquals("c", it.next());
        assertEquals("d", it.next());
        assertFalse(it.hasNext());
        assertEquals("d", it.previous());
        assertEquals(1, it.previousIndex());
        assertThrows(UnsupportedOperationException.class, () -> it.set("z"));
        assertFalse(RegularImmutableList.EMPTY.iterator().hasNext());

        List mutable = list;
        // Every mutator throws UnsupportedOperationException, even through a plain List reference,
        // and the contents stay as built.
        assertThrows(UnsupportedOperationException.class, () -> mutable.add("e"));
        assertThrows(UnsupportedOperationException.class, () -> mutable.set(0, "e"));
        assertThrows(UnsupportedOperationException.class, () -> mutable.remove(0));
        assertThrows(UnsupportedOperationException.class, () -> RegularImmutableList.EMPTY.clear());
        assertEquals(Arrays.asList("a", "b", "c", "d"), list);
    }
}
