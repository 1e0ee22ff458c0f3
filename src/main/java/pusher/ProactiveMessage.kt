package pusher

import auth.error.TokenRefreshMode

/**
 * A proactive message waiting for the consumer on the pusher service. The type tells a regular
 * push from a proactive one (null when unknown).
 */
class ProactiveMessage(val id: String, val brandId: String, val text: String?, val expiresAt: Long, val type: TokenRefreshMode?) {

    /**
     * True once the expiry time (ms since the epoch; 0 for none) has passed.
     */
    val isExpired: Boolean
        get() = expiresAt > 0 && expiresAt < System.currentTimeMillis()
}
