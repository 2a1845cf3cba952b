/*
 * Copies every element of a sequence, in iteration order, into a new ArrayList and returns what
 * ListUtils.finishList makes of it.
 */
package app.sequence;

import collections.ListUtils;
import kotlin.sequences.Sequence;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class SequenceLists extends SequenceFactory {
    public static <T> List<T> toList(Sequence<? extends T> sequence) {
        ArrayList arrayList = new ArrayList();
        // Drains the iterator to its end; a single-use sequence is consumed by this call.
        for (Iterator<? extends T> iterator = sequence.iterator(); iterator.hasNext();) {
            arrayList.add(iterator.next());
        }
        return ListUtils.finishList(arrayList);
    }
}
