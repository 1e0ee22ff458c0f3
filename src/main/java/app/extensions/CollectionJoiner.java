/*
 * Joins a collection into one string with each element quoted, using Kotlin's joinToString with an
 * empty prefix and postfix.
 */
package app.extensions;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import java.util.Collection;

public abstract class CollectionJoiner {

    public static final String joinQuoted(Collection collection, CharSequence delimiter) {
        Intrinsics.checkNotNullParameter(collection, "<this>");
        Intrinsics.checkNotNullParameter(delimiter, "delimiter");
        // Each element is wrapped in double quotes
        return CollectionsKt.joinToString(
                (Iterable<?>) collection,
                delimiter, "", "", -1, "...",
                item -> "\"" + item + "\"");
    }
}
