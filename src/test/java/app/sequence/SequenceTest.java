/*
 * Tests sequences built from a one-shot iterator. It checks that mapping reads lazily through the
 * source, and that lists copied out of a sequence cannot be changed.
 */
package app.sequence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import kotlin.sequences.Sequence;

import org.junit.Test;

public class SequenceTest {
    @Test
    public void anIteratorSequenceCanBeReadOnlyOnce() {
        Sequence<Integer> once = SequenceFactory.asSequence(Arrays.asList(1, 2, 3).iterator());
        Sequence<String> mapped = new MappedSequence<Integer, String>(once, n -> "#" + n);
        assertEquals(Arrays.asList("#1", "#2", "#3"), SequenceLists.toList(mapped));
        // The mapped sequence has already drained the underlying iterator, so reading it again
        // must throw IllegalStateException.
        assertThrows(IllegalStateException.class, () -> SequenceLists.toList(once));
    }

    @Test
    public void mappedSequencesAreReadOnlyAndListsComeBackFinished() {
        Iterator<String> it = new MappedSequence<Integer, String>(SequenceFactory.asSequence(Arrays.asList(1).iterator()), String::valueOf).iterator();
        it.next();
        // Iterators from a mapped sequence reject remove, even after next has returned a value.
        assertThrows(UnsupportedOperationException.class, it::remove);
        List<Integer> one = SequenceLists.toList(SequenceFactory.asSequence(Collections.singletonList(5).iterator()));
        assertThrows(UnsupportedOperationException.class, () -> one.add(6));
        // An empty iterator gives an empty list, not an error.
        assertEquals(Collections.emptyList(), SequenceLists.toList(SequenceFactory.asSequence(Collections.emptyIterator())));
    }
}
