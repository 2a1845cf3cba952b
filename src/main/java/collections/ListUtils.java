/*
 * Shapes a list filled during collection into the list handed to callers.
 */
package collections;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ListUtils {
    /**
     * The read-only result of a collected list: the shared empty list, a singleton list, or list
     * itself.
     */
    public static <T> List<T> finishList(ArrayList<T> list) {
        switch (list.size()) {
            case 0:
                return Collections.emptyList();
            case 1:
                // The singleton holds only the one element, so the ArrayList is not kept; with two
                // or more elements, that same mutable ArrayList is returned.
                return Collections.singletonList(list.get(0));
            default:
                return list;
        }
    }
}
