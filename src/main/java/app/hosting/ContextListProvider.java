/*
 * Offers six context-based list queries, each returning an immutable empty list by default, so
 * implementers override only the lists they fill. The lists are raw-typed, so callers cast the
 * elements themselves.
 */
package app.hosting;

import android.content.Context;

import java.util.Collections;
import java.util.List;

public interface ContextListProvider {
    default List getExtraListA(Context context) {
        return Collections.emptyList();
    }

    default List getExtraListB(Context context) {
        return Collections.emptyList();
    }

    default List getExtraListC(Context context) {
        return Collections.emptyList();
    }

    default List getExtraListD(Context context) {
        return Collections.emptyList();
    }

    default List getExtraListE(Context context) {
        return Collections.emptyList();
    }

    default List getExtraListF(Context context) {
        return Collections.emptyList();
    }
}
