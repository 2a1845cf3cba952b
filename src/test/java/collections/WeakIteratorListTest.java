/*
 * Tests WeakIteratorList, an insertion-ordered key/value list whose iterators keep working when
 * entries are removed during iteration. It covers both iterator kinds, putIfAbsent semantics and
 * removal of an absent key.
 */
package collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.util.Iterator;
import java.util.Map;

import org.junit.Test;

public class WeakIteratorListTest {
    /**
     * Builds a list holding a=1, b=2, c=3, in that order.
     */
    private static WeakIteratorList<String, Integer> abc() {
        WeakIteratorList<String, Integer> list = new WeakIteratorList<>();
        list.putIfAbsent("a", 1);
        list.putIfAbsent("b", 2);
        list.putIfAbsent("c", 3);
        return list;
    }

    @Test
    public void iteratorsSurviveRemovals() {
        WeakIteratorList<String, Integer> list = abc();
        Iterator<Map.Entry<String, Integer>> it = list.iterator();
        assertEquals("a", it.next().getKey());
        // b is removed while the iterator sits on a, so the next call skips straight to c.
        list.remove("b");
        assertEquals("c", it.next().getKey());
        assertFalse(it.hasNext());

        WeakIteratorList<String, Integer> other = abc();
        Iterator<Map.Entry<String, Integer>> listened = other.listenerIterator();
        listened.next();
        assertEquals("b", listened.next().getKey());
        // Here b is the entry the listener iterator just returned. After removing it, the iterator
        // still moves on to c, and size drops from 3 to 2.
        other.remove("b");
        assertEquals("c", listened.next().getKey());
        assertEquals(2, other.size);
    }

    @Test
    public void putIfAbsentKeepsTheFirstValueInInsertionOrder() {
        WeakIteratorList<String, Integer> list = abc();
        // The existing value 1 is returned, and the later 9 is not stored.
        assertEquals(Integer.valueOf(1), list.putIfAbsent("a", 9));
        assertNull(list.putIfAbsent("d", 4));
        // A newly added key becomes the tail, after c.
        assertEquals("d", list.tail.key);
        assertNull(list.remove("x"));
    }
}
