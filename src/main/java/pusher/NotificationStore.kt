package pusher

/**
 * The proactive messages known to the app, by id, and the one the consumer opened the app from
 * (the primary message).
 */
object NotificationStore {

    private val messages: MutableMap<String, ProactiveMessage> = LinkedHashMap()

    @get:Synchronized
    @set:Synchronized
    var primaryMessageId: String? = null

    @Synchronized
    fun hasPrimaryMessageId(): Boolean = !primaryMessageId.isNullOrEmpty()

    @Synchronized
    fun save(message: ProactiveMessage) {
        messages[message.id] = message
    }

    /**
     * The id of the newest message kept for the brand, or null.
     */
    @Synchronized
    fun getMessageIdForBrand(brandId: String): String? = messages.values.lastOrNull { it.brandId == brandId }?.id

    @Synchronized
    fun getProactiveMessage(id: String, brandId: String): ProactiveMessage? = messages[id]?.takeIf { it.brandId == brandId }

    @Synchronized
    fun clear() {
        messages.clear()
        primaryMessageId = null
    }
}
