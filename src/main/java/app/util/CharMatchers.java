/*
 * Tests whether the character at an index of a sequence falls outside a small set: the topic
 * wildcard characters or the at sign.
 */
package app.util;

import org.jetbrains.annotations.NotNull;

import java.util.Set;

import kotlin.collections.SetsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public abstract class CharMatchers {
    private static final Set<Character> topicWildcards = SetsKt.setOf('+', '*', '#', '/');
    private static final Set<Character> atSignChars = SetsKt.setOf('@');

    private static boolean isOutsideSet(CharSequence sequence, int index, Set<Character> set) {
        // An index below 0 or past the last index counts as outside. For "a/b", indices -1 and 5
        // give true, and index 1 gives false.
        return index < 0 || index > StringsKt.getLastIndex(sequence) || !set.contains(sequence.charAt(index));
    }

    public static final boolean isNotWildcard(@NotNull CharSequence sequence, int index) {
        Intrinsics.checkNotNullParameter(sequence, "<this>");
        return isOutsideSet(sequence, index, topicWildcards);
    }

    public static final boolean isNotAtSign(@NotNull CharSequence sequence, int index) {
        Intrinsics.checkNotNullParameter(sequence, "<this>");
        return isOutsideSet(sequence, index, atSignChars);
    }
}
