/*
 * Makes a Kotlin Sequence single-use. getAndSet(null) takes the source and clears it in one atomic
 * step. Even when two threads call iterator at once, only one gets the source's iterator and the
 * other throws.
 */
package app.sequence;

import java.util.Iterator;
import java.util.concurrent.atomic.AtomicReference;

import kotlin.sequences.Sequence;

/**
 * Hands out its source's iterator once; a second iteration is an IllegalStateException.
 */
public final class WrappedSequence<T> implements Sequence<T> {
    private final AtomicReference<Sequence<T>> source;

    public WrappedSequence(Sequence<T> source) {
        this.source = new AtomicReference<>(source);
    }

    @Override
    public Iterator<T> iterator() {
        Sequence<T> sequence = source.getAndSet(null);
        if (sequence == null) {
            throw new IllegalStateException("This sequence can be consumed only once.");
        }
        return sequence.iterator();
    }
}
