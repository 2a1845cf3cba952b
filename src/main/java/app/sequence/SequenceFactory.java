/*
 * Turns an iterator into a Sequence by placing it in an IteratorSequence and then wrapping that in
 * a WrappedSequence, which is what callers receive.
 */
package app.sequence;

import collections.ListUtils;
import kotlin.jvm.internal.Intrinsics;
import kotlin.sequences.Sequence;

import java.util.Iterator;

public class SequenceFactory extends ListUtils {
    public SequenceFactory() {
        super();
    }

    public static final <T> Sequence<T> asSequence(Iterator<? extends T> it) {
        Intrinsics.checkNotNullParameter(it, "<this>");
        Sequence iteratorSequence = new IteratorSequence(it);
        Intrinsics.checkNotNullParameter(iteratorSequence, "<this>");
        // An already wrapped sequence is returned as it is
        return iteratorSequence instanceof WrappedSequence ? iteratorSequence : new WrappedSequence(iteratorSequence);
    }
}
