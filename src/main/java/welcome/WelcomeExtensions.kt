package welcome

import android.content.Context
import android.content.SharedPreferences
import org.json.JSONArray
import org.json.JSONObject

/**
 * The welcome message's quick-reply actions: the JSON objects of the array, in order.
 */
fun JSONArray.parseActions(): List<JSONObject>? =
    (0 until length()).mapNotNull { optJSONObject(it) }

/**
 * The preferences file where welcome messages are kept per brand: the one the welcome-message
 * content provider reads and writes.
 */
fun Context.welcomeMessagePreferences(): SharedPreferences =
    getSharedPreferences("welcome.message.preferences.local", Context.MODE_PRIVATE)
