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
        for (Object item : items) {
            if (sb.length() > 0) {
                sb.append(separator);
            }
            sb.append(item);
        }
        return sb.toString();
    }
}
