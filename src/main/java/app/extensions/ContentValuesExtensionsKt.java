/*
 * Copies values into a SharedPreferences editor. putAll walks the key/value pairs of a
 * ContentValues and hands each one to putValue, which chooses the typed put call from the value's
 * runtime type. Both methods return the editor they were given, so calls can be chained. Neither
 * one calls apply or commit, so the caller must do that for the writes to persist.
 */
package app.extensions;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import android.content.ContentValues;
import android.content.SharedPreferences;


import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public abstract class ContentValuesExtensionsKt {

    public static final SharedPreferences.Editor putAll(SharedPreferences.Editor editor, ContentValues contentValues) {
        Intrinsics.checkNotNullParameter(editor, "<this>");
        Intrinsics.checkNotNullParameter(contentValues, "contentValues");
        // Entries are handled in the iteration order of valueSet, and each entry goes through the
        // same type dispatch as a single putValue call.
        Iterator entries = contentValues.valueSet().iterator();

        while(entries.hasNext()) {
            Map.Entry entry = (Map.Entry)entries.next();
            Intrinsics.checkNotNullExpressionValue(entry, "(key, value)");
            String key = (String)entry.getKey();
            Object value = entry.getValue();
            Intrinsics.checkNotNullExpressionValue(key, "key");
            putValue(editor, key, value);
        }

        return editor;
    }

    public static final SharedPreferences.Editor putValue(SharedPreferences.Editor editor, String key, Object value) {
        Intrinsics.checkNotNullParameter(editor, "<this>");
        Intrinsics.checkNotNullParameter(key, "key");
        // A null value clears the key, so copying a ContentValues entry whose value is null
        // deletes that preference.
        if (value == null) {
            editor.remove(key);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean)value);
        } else if (value instanceof Integer) {
            editor.putInt(key, ((Number)value).intValue());
        } else if (value instanceof Long) {
            editor.putLong(key, ((Number)value).longValue());
        } else if (value instanceof Float) {
            editor.putFloat(key, ((Number)value).floatValue());
        } else if (value instanceof String) {
            editor.putString(key, (String)value);
        } else {
            // Any other type, such as Double or a byte array, throws
            // UnsupportedOperationException; when called from putAll, entries already passed to
            // the editor remain pending in it.
            if (!(value instanceof Set)) {
                throw new UnsupportedOperationException();
            }

            // Set elements are stored by their string form
            Iterable items = (Iterable)value;
            // The initial capacity is the set's size when it is a Collection, otherwise 10.
            Collection strings = new ArrayList(CollectionsKt.collectionSizeOrDefault(items, 10));
            Iterator iterator = items.iterator();

            while(iterator.hasNext()) {
                Object item = iterator.next();
                strings.add(String.valueOf(item));
            }

            // toSet merges elements whose string forms match, so a set holding 1 and "1" is stored
            // as the single string "1".
            editor.putStringSet(key, CollectionsKt.toSet(strings));
        }

        return editor;
    }
}
