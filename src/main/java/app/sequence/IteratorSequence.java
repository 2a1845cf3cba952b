/*
 * Exposes one iterator as a Kotlin Sequence; every iterator() call returns that same iterator, so
 * it can be walked only once.
 */
package app.sequence;

import kotlin.sequences.Sequence;

import java.util.Iterator;

public final class IteratorSequence implements Sequence {
    public final Iterator iterator;

    public IteratorSequence(Iterator it) {
        this.iterator = it;
    }

    @Override
    public Iterator iterator() {
        return iterator;
    }
}
