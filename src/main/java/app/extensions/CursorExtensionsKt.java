/*
 * Reads one column from the first row of a Cursor as a boolean, float, int, long or String,
 * falling back to the caller's default when the cursor has no rows. Each getter moves to the first
 * row, reads the value, and closes the cursor through CloseableKt.closeFinally whether or not the
 * read throws. The $default variants take a bit mask, use column 0 when bit 0 is set, and then
 * delegate. Because every call closes the cursor, the caller must not reuse it afterwards.
 */
package app.extensions;

import kotlin.io.CloseableKt;

import android.database.Cursor;

import kotlin.jvm.internal.Intrinsics;

public abstract class CursorExtensionsKt {

    // Uses index 0 when bit 0 of mask is set
    public static boolean getBooleanOrDefault$default(Cursor cursor, int index, boolean defaultValue, int mask, Object param) {
        // The param argument is never read; with mask 1 and index 5 the getter reads column 0, and
        // with mask 0 it reads column 5.
        if ((mask & 1) != 0) {
            index = 0;
        }

        return getBooleanOrDefault(cursor, index, defaultValue);
    }

    /**
     * Reads only the first row, and an empty cursor yields defaultValue. The cursor is passed to
     * CloseableKt.closeFinally on both the normal and the exception path.
     */
    public static final boolean getBooleanOrDefault(Cursor cursor, int index, boolean defaultValue) {
        Intrinsics.checkNotNullParameter(cursor, "<this>");

        Boolean value ;
        try {
            Cursor firstRow = cursor.moveToFirst() ? cursor : null;
            // Any stored int above 0 is true, while 0 and negative values are false; for example,
            // 2 gives true and -1 gives false.
            value = firstRow != null ? (firstRow.getInt(index) > 0) : null;
        } catch (Throwable throwable) {
            try {
                // The throwable from the read is rethrown after closeFinally receives it, so no default
                // is returned on failure.
                throw throwable;
            } finally {
                CloseableKt.closeFinally(cursor, throwable);
            }
        }

        CloseableKt.closeFinally(cursor, null);
        // value is null only when moveToFirst failed, so an empty result with defaultValue true
        // returns true.
        return value != null ? value : defaultValue;
    }

    // Uses index 0 when bit 0 of mask is set
    public static float getFloatOrDefault$default(Cursor cursor, int index, float defaultValue, int mask, Object param) {
        if ((mask & 1) != 0) {
            index = 0;
        }

        return getFloatOrDefault(cursor, index, defaultValue);
    }

    /**
     * Works like getBooleanOrDefault, returning getFloat of the column or defaultValue when the
     * cursor is empty.
     */
    public static final float getFloatOrDefault(Cursor cursor, int index, float defaultValue) {
        Intrinsics.checkNotNullParameter(cursor, "<this>");

        Float value ;
        try {
            Cursor firstRow = cursor.moveToFirst() ? cursor : null;
            value = firstRow != null ? firstRow.getFloat(index) : null;
        } catch (Throwable throwable) {
            try {
                // The read failure propagates to the caller after closeFinally closes the cursor,
                // rather than being replaced by the default.
                throw throwable;
            } finally {
                CloseableKt.closeFinally(cursor, throwable);
            }
        }

        CloseableKt.closeFinally(cursor, null);
        return value != null ? value : defaultValue;
    }

    // Uses index 0 when bit 0 of mask is set
    public static int getIntOrDefault$default(Cursor cursor, int index, int defaultValue, int mask, Object param) {
        if ((mask & 1) != 0) {
            index = 0;
        }

        return getIntOrDefault(cursor, index, defaultValue);
    }

    /**
     * Works like the other getters; an empty result with default -1 returns -1, while a first row
     * holding 7 returns 7.
     */
    public static final int getIntOrDefault(Cursor cursor, int index, int defaultValue) {
        Intrinsics.checkNotNullParameter(cursor, "<this>");

        Integer value ;
        try {
            Cursor firstRow = cursor.moveToFirst() ? cursor : null;
            value = firstRow != null ? firstRow.getInt(index) : null;
        } catch (Throwable throwable) {
            try {
                throw throwable;
            } finally {
                CloseableKt.closeFinally(cursor, throwable);
            }
        }

        CloseableKt.closeFinally(cursor, null);
        return value != null ? value : defaultValue;
    }

    // Uses index 0 when bit 0 of mask is set
    public static long getLongOrDefault$default(Cursor cursor, int index, long defaultValue, int mask, Object param) {
        if ((mask & 1) != 0) {
            index = 0;
        }

        return getLongOrDefault(cursor, index, defaultValue);
    }

    /**
     * Works like getIntOrDefault but reads the column with getLong.
     */
    public static final long getLongOrDefault(Cursor cursor, int index, long defaultValue) {
        Intrinsics.checkNotNullParameter(cursor, "<this>");

        Long value ;
        try {
            Cursor firstRow = cursor.moveToFirst() ? cursor : null;
            value = firstRow != null ? firstRow.getLong(index) : null;
        } catch (Throwable throwable) {
            try {
                throw throwable;
            } finally {
                CloseableKt.closeFinally(cursor, throwable);
            }
        }

        CloseableKt.closeFinally(cursor, null);
        return value != null ? value : defaultValue;
    }

    // Uses index 0 when bit 0 of mask is set
    public static String getStringOrDefault$default(Cursor cursor, int index, String defaultValue, int mask, Object param) {
        if ((mask & 1) != 0) {
            index = 0;
        }

        return getStringOrDefault(cursor, index, defaultValue);
    }

    /**
     * defaultValue must be non-null here, so the result is never null: a SQL NULL read by
     * getString falls back to defaultValue, just as an empty cursor does.
     */
    public static final String getStringOrDefault(Cursor cursor, int index, String defaultValue) {
        Intrinsics.checkNotNullParameter(cursor, "<this>");
        Intrinsics.checkNotNullParameter(defaultValue, "defaultValue");

        String value ;
        try {
            Cursor firstRow = cursor.moveToFirst() ? cursor : null;
            value = firstRow != null ? firstRow.getString(index) : null;
        } catch (Throwable throwable) {
            try {
                throw throwable;
            } finally {
                CloseableKt.closeFinally(cursor, throwable);
            }
        }

        CloseableKt.closeFinally(cursor, null);
        return value != null ? value : defaultValue;
    }
}
