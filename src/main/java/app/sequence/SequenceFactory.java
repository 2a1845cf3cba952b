package app.sequence;

import collections.ListUtils;
import kotlin.sequences.Sequence;
import util.Preconditions;

import java.util.Iterator;

public class SequenceFactory extends ListUtils {
    public SequenceFactory() {
        super();
    }

    /**
     * Wraps the iterator as a sequence. The result shares that single iterator, so it is one-pass.
     */
    public static final <T> Sequence<T> asSequence(Iterator<? extends T> it) {
        Preconditions.checkNotNull(it, "<this>");
        Sequence iteratorSequence = new IteratorSequence(it);
        Preconditions.checkNotNull(iteratorSequence, "<this>");
        // An already wrapped sequence is returned as it is
        return iteratorSequence instanceof WrappedSequence ? iteratorSequence : new WrappedSequence(iteratorSequence);
    }
}
