package app.extensions;

import Oc.o_2;

import bd.q_2;

import java.util.Collection;

public abstract class CollectionJoiner {

    /**
     * Each element becomes its String.valueOf form between double quotes. Quotes inside an element
     * are not escaped, and a null element renders as "null" in quotes.
     */
    public static final String joinQuoted(Collection collection, CharSequence delimiter) {
        q_2.g(collection, "<this>");
        q_2.g(delimiter, "delimiter");
        // Each element is wrapped in double quotes
        return o_2.p0(
                collection,
                delimiter , null, null, 0, null,
                item -> "\"" + item + "\"",
                30, null);
    }
}
