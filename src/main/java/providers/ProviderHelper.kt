package providers

import android.content.Context
import android.content.SharedPreferences
import android.content.UriMatcher
import android.database.Cursor
import android.database.MatrixCursor

/**
 * The welcome-message content provider's URIs: content://{package}.welcome.message/{brandId}/{key}
 * (or /{key}), all matched as 65536, and the one-column cursor of a stored preference.
 */
object ProviderHelper {

    private const val ALL_VALID_URL = 65536

    @JvmStatic
    fun authority(context: Context): String = context.packageName + ".welcome.message"

    @JvmStatic
    fun uriMatcher(context: Context): UriMatcher = UriMatcher(UriMatcher.NO_MATCH).apply {
        addURI(authority(context), "*", ALL_VALID_URL)
        addURI(authority(context), "*/*", ALL_VALID_URL)
    }

    /**
     * One row with the "value" of the preference named key + brandId (key alone when the URI has
     * one segment), or no row when none is stored.
     */
    @JvmStatic
    fun queryPreferences(preferences: SharedPreferences, brandId: String, key: String): Cursor? {
        val name = if (brandId == key) key else key + brandId
        return MatrixCursor(arrayOf("value")).apply {
            preferences.all[name]?.let { addRow(arrayOf(it)) }
        }
    }

    @JvmStatic
    fun getMimeType(context: Context): String = "vnd.android.cursor.item/vnd." + authority(context)
}
