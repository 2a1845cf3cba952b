package app.sequence;

import app.sequence.b_2;

import java.util.Iterator;

/**
 * Hands out the same iterator on every call, so it can be traversed only once.
 */
public final class IteratorSequence implements b_2 {
    public final Iterator iterator;

    public IteratorSequence(Iterator it) {
        this.iterator = it;
    }

    @Override
    public Iterator iterator() {
        return iterator;
    }
}
