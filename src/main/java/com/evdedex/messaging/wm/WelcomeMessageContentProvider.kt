/*
 * Exposes one local SharedPreferences file through content URIs and broadcasts each change to it.
 * Query, insert, update and delete act only when the URI matcher returns ALL_VALID_URL; other URIs
 * get null or 0. Writes fill an editor through putAll and commit it synchronously. Each committed
 * change reaches onSharedPreferenceChanged, which sends WM_PREFS_CHANGED_ACTION with the changed
 * key to this app's receivers.
 */
package com.evdedex.messaging.wm

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.content.SharedPreferences
import android.content.SharedPreferences.Editor
import android.content.SharedPreferences.OnSharedPreferenceChangeListener
import android.content.UriMatcher
import android.database.Cursor
import android.net.Uri
import com.evdedex.messaging.wm.WelcomeMessageReceiver.Companion.WM_PREFS_CHANGED_ACTION
import app.extensions.ContentValuesExtensionsKt
import providers.ProviderHelper

internal class WelcomeMessageContentProvider :
    ContentProvider(),
    OnSharedPreferenceChangeListener {

    /**
     * Both lazy values are built on first use, after the provider is attached, and they rely on
     * context being non-null by then.
     */
    private val uriMatcher: UriMatcher by lazy { ProviderHelper.uriMatcher(context!!) }

    private val localSharedPreferences: SharedPreferences by lazy {
        context!!.getSharedPreferences(
            WM_PREFS_NAME_LOCAL,
            Context.MODE_PRIVATE
        )
    }

    override fun onCreate(): Boolean {
        // The listener stays registered for the provider's lifetime, so every committed change to
        // this file is rebroadcast.
        localSharedPreferences.registerOnSharedPreferenceChangeListener(this)
        return true
    }

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?): Cursor? {
        return if (uriMatcher.match(uri) == ALL_VALID_URL) {
            // The first path segment is taken as the brand and the last as the key; with a single
            // segment both get the same value.
            val paths = uri.pathSegments
            val brandId = paths.first()
            val key = paths.last()
            ProviderHelper.queryPreferences(localSharedPreferences, brandId, key)
        } else {
            null
        }
    }

    override fun getType(uri: Uri): String? {
        return ProviderHelper.getMimeType(context!!)
    }

    /**
     * Returns the URI whenever it matches, even when values is null or the commit fails.
     */
    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        return if (uriMatcher.match(uri) == ALL_VALID_URL) {
            if (values != null) {
                val editor = localSharedPreferences.edit()
                ContentValuesExtensionsKt.putAll(editor, values)
                    .commit()
            }
            uri
        } else {
            null
        }
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int {
        return if (uriMatcher.match(uri) == ALL_VALID_URL) {
            val paths = uri.pathSegments
            val first = paths.first()
            val last = paths.last()
            // A first segment equal to "key" wipes the whole file. Any other first segment removes
            // the preference with that name, and the last segment is not used.
            val success = if (first == KEYS_KEY) {
                localSharedPreferences.edit()
                    .clear()
                    .commit()
            } else {
                localSharedPreferences.edit()
                    .remove(first)
                    .commit()
            }
            if (success) {
                1
            } else {
                0
            }
        } else {
            0
        }
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?): Int {
        return if (uriMatcher.match(uri) == ALL_VALID_URL) {
            if (values != null) {
                val editor: Editor = localSharedPreferences.edit()
                val success = ContentValuesExtensionsKt
                    .putAll(editor, values)
                    .commit()
                // Returns 1 only when values were given and the commit succeeded.
                if (success) {
                    1
                } else {
                    0
                }
            } else {
                0
            }
        } else {
            0
        }
    }

    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences?, key: String?) {
        context?.let {
            WelcomeMessageReceiver.sendAction(it, WM_PREFS_CHANGED_ACTION, key)
        }
    }

    companion object {
        private const val WM_PREFS_NAME_LOCAL = "welcome.message.preferences.local"
        private const val ALL_VALID_URL = 65536
        private const val KEYS_KEY = "key"
    }

}
