/*
 * Collection helpers: copy the items a predicate accepts into a new list, or wrap one item in a
 * list.
 */
package app.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public abstract class ListUtils {
    public interface Predicate {
        boolean test(Object item);
    }

    /**
     * Keeps source order and returns a new mutable list. An empty source gives an empty list.
     */
    public static ArrayList filter(Collection source, Predicate predicate) {
        ArrayList filteredList = new ArrayList();
        for (Object item : source) {
            if (predicate.test(item)) {
                filteredList.add(item);
            }
        }
        return filteredList;
    }

    /**
     * A one-element list holding item.
     */
    public static <T> List<T> toList(T item) {
        return Collections.singletonList(item);
    }
}
