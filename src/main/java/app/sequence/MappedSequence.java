/*
 * Lazily applies transform to each element of source. Each iterator() call opens a fresh source
 * iterator and maps an element only when next() is called.
 */
package app.sequence;

import kotlin.jvm.functions.Function1;
import kotlin.sequences.Sequence;

import java.util.Iterator;

public final class MappedSequence<T, R> implements Sequence<R> {
    public final Sequence<T> source;
    public final Function1<T, R> transform;

    /**
     * Unchecked casts narrow the wildcard types; the fields only ever take in a T and give out an
     * R.
     */
    public MappedSequence(Sequence<? extends T> sequence, Function1<? super T, ? extends R> transform) {
        this.source = (Sequence<T>) sequence;
        this.transform = (Function1<T, R>) transform;
    }

    @Override
    public Iterator<R> iterator() {
        return new Iterator<R>() {
            public final Iterator<T> iterator = source.iterator();

            @Override
            public R next() {
                return transform.invoke(iterator.next());
            }

            @Override
            public boolean hasNext() {
                return iterator.hasNext();
            }

            @Override
            public void remove() {
                // Removal is rejected, so iterating the mapped view cannot alter the source.
                throw new UnsupportedOperationException("Operation is not supported for read-only collection");
            }
        };
    }
}
