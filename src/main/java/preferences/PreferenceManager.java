/*
 * Wraps Android SharedPreferences as a singleton, opening the file named by the scope on each call
 * through the application context that AppContext holds. Reads return the stored value or the
 * given default. Writes go through apply, so they show in memory at once and reach disk later.
 */
package preferences;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

import core.AppContext;

/**
 * The SDK's stored settings. Every value lives under a key inside a scope (a brand id, or an
 * app-wide name such as "appLevelPreferences"); each scope is its own SharedPreferences file.
 */
public final class PreferenceManager {

    private static final PreferenceManager INSTANCE = new PreferenceManager();

    private PreferenceManager() {
    }

    public static PreferenceManager getInstance() {
        return INSTANCE;
    }

    private SharedPreferences scope(String scope) {
        // AppContext must already hold the application before any call; the same key in two scopes
        // is two separate values.
        return AppContext.instance.getApplicationContext().getSharedPreferences(scope, Context.MODE_PRIVATE);
    }

    public String getString(String key, String scope, String defaultValue) {
        return scope(scope).getString(key, defaultValue);
    }

    public void putString(String key, String scope, String value) {
        // apply reports no failure; a later read in the same process still sees the value.
        scope(scope).edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key, String scope, boolean defaultValue) {
        return scope(scope).getBoolean(key, defaultValue);
    }

    public void putBoolean(String key, String scope, boolean value) {
        scope(scope).edit().putBoolean(key, value).apply();
    }

    public int getInt(String key, String scope, int defaultValue) {
        // Reading a key stored under another type throws ClassCastException from
        // SharedPreferences.
        return scope(scope).getInt(key, defaultValue);
    }

    public void putInt(String key, String scope, int value) {
        scope(scope).edit().putInt(key, value).apply();
    }

    public long getLong(String key, String scope, long defaultValue) {
        return scope(scope).getLong(key, defaultValue);
    }

    public void putLong(String key, String scope, long value) {
        scope(scope).edit().putLong(key, value).apply();
    }

    /**
     * Returns a copy, so the caller may change it.
     */
    public Set<String> getStringSet(String key, String scope, Set<String> defaultValue) {
        Set<String> stored = scope(scope).getStringSet(key, null);
        // The set SharedPreferences returns must not be changed, hence the copy; the default is
        // returned as given, not copied.
        return stored == null ? defaultValue : new HashSet<>(stored);
    }

    public void putStringSet(String key, String scope, Set<String> value) {
        scope(scope).edit().putStringSet(key, value).apply();
    }

    public void remove(String key, String scope) {
        scope(scope).edit().remove(key).apply();
    }
}
