/*
 * Joins a collection's items into one string, each item in its string form with the separator only
 * between neighbours, so an empty collection gives an empty string.
 */
package text;

import java.util.Collection;

/**
 * Joins the items of a collection into one string.
 */
public final class CollectionJoiner {

    private CollectionJoiner() {
    }

    public static String join(Collection<?> items, String separator) {
        StringBuilder sb = new StringBuilder();
        // first keeps the separator off the front: for the items a, b, c and the separator ", "
        // the loop gives "a, b, c", and a single item gets no separator.
        boolean first = true;
        for (Object item : items) {
            if (!first) {
                sb.append(separator);
            }
            first = false;
            sb.append(item);
        }
        return sb.toString();
    }
}
