package app.sequence;

import function.Transform;
import app.sequence.b_2;

import java.util.Iterator;

/**
 * Lazy mapping: the transform runs on every next(), results are not cached, and each iterator()
 * call starts a fresh source iterator.
 */
public final class MappedSequence<T, R> implements b_2<R> {
    public final b_2<T> source;
    public final Transform<T, R> transform;

    public MappedSequence(b_2<? extends T> sequence, Transform<? super T, ? extends R> transform) {
        this.source = (b_2<T>) sequence;
        this.transform = (Transform<T, R>) transform;
    }

    @Override
    public Iterator<R> iterator() {
        return new Iterator<R>() {
            public final Iterator<T> iterator = source.iterator();

            @Override
            public R next() {
                return transform.apply(iterator.next());
            }

            @Override
            public boolean hasNext() {
                return iterator.hasNext();
            }

            @Override
            public void remove() {
                // The view is read-only, so removal is always rejected, even when the source
                // supports it.
                throw new UnsupportedOperationException("Operation is not supported for read-only collection");
            }
        };
    }
}
