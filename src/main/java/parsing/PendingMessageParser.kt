package parsing

import android.content.Context
import auth.error.TokenRefreshMode
import org.json.JSONArray
import proactive.ProactiveMessageStore
import pusher.NotificationStore
import pusher.ProactiveMessage

/**
 * Reads the pusher service's pending proactive messages: a JSON array of
 * {"transactionId": "...", "message": "...", "expiresAt": <ms>, "type": "REGULAR" | "PROACTIVE" | "C2M"}.
 * The messages are kept in NotificationStore and their ids in ProactiveMessageStore.
 */
object PendingMessageParser {

    @JvmStatic
    fun parse(brandId: String, context: Context?, response: String?): List<ProactiveMessage> {
        val messages = ArrayList<ProactiveMessage>()
        if (response.isNullOrBlank()) {
            return messages
        }
        val array = JSONArray(response)
        for (i in 0 until array.length()) {
            val item = array.getJSONObject(i)
            val type = item.optString("type", "")
            val message = ProactiveMessage(item.getString("transactionId"), brandId, item.optString("message", null),
                item.optLong("expiresAt"), TokenRefreshMode.values().firstOrNull { it.name == type })
            NotificationStore.save(message)
            messages.add(message)
        }
        ProactiveMessageStore.instance.savePending(brandId, messages.map { it.id }.toSet())
        return messages
    }
}
