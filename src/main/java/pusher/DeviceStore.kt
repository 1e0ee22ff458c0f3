package pusher

/**
 * The pusher registration of this device, by brand.
 */
object DeviceStore {

    private val registrations: MutableMap<String, String> = HashMap()

    @Synchronized
    fun clear() {
        registrations.clear()
    }
}
