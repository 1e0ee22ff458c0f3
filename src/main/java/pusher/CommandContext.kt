/*
 * Resolves the per-brand values that pusher commands need. Each value is read afresh on every
 * property access, with nothing cached. Each getter tries the MessagingController's stores first
 * and falls back to the signed-in session's account info, or to preferences, when the first source
 * gives null or empty. The companion's resetAll clears the notification and device stores and the
 * badge-clear in-flight flag together.
 */
package pusher

import core.AppContext
import ams.dialogs.Account
import messaging.core.MessagingController
import preferences.PreferenceManager

class CommandContext(private val brandId: String, private val messagingController: MessagingController) {

    val consumerId: String?
        get() {
            val messageStore = messagingController.messageStore
            // This value might be empty, so fall back to the consumer id from the account info
            var consumerID: String? = messageStore.getConsumerId(brandId)

            if (consumerID.isNullOrEmpty()) {
                val appContext = AppContext.instance
                // The fallback applies only when the session is signed in. Otherwise the null or
                // empty store value is returned unchanged.
                if (appContext.getSessionManager().isSignedIn) {
                    consumerID = appContext.getSessionManager().accountInfo?.consumerId
                }
            }

            return consumerID
        }

    val appId: String
        get() = PreferenceManager.getInstance().getString("APP_ID_PREFERENCE_KEY", brandId, "")

    val pusherDomain: String?
        get() {
            val brandManager = messagingController.brandManager
            var pusherDomain: String? = brandManager.getConfigValue(brandId, "pusher")

            if (pusherDomain.isNullOrEmpty()) {
                // Falls back to the preference stored under key "pusher" for this brand, with a
                // null default.
                pusherDomain = PreferenceManager.getInstance().getString("pusher", brandId, null)
            }

            return pusherDomain
        }

    val accountList: List<Account>?
        get() {
            val brandManager = messagingController.brandManager
            var accountList: List<Account>? = brandManager.getAccountList(brandId)

            // An empty list counts as missing, but an empty list can still be returned when not
            // signed in.
            if (accountList.isNullOrEmpty()) {
                val appContext = AppContext.instance
                if (appContext.getSessionManager().isSignedIn) {
                    accountList = appContext.getSessionManager().accountInfo?.authParams?.accounts
                }
            }

            return accountList
        }

    val authToken: String?
        get() {
            val brandManager = messagingController.brandManager
            var token: String? = brandManager.getAuthToken(brandId)

            if (token.isNullOrEmpty()) {
                val appContext = AppContext.instance
                if (appContext.getSessionManager().isSignedIn) {
                    token  = appContext.getSessionManager().accountInfo?.accessToken
                }
            }

            return token
        }


    companion object {
        /**
         * Resets pusher-related shared state in one call: stored notifications, stored devices and
         * the badge-clear flag.
         */
        fun resetAll() {
            NotificationStore.clear()
            DeviceStore.clear()
            ClearBadgeCountCommand.resetRequestState()
        }
    }

    val authType: String?
        get() {
            val sessionManager = AppContext.instance.getSessionManager()
            val brandManager = messagingController.brandManager
            var authParams = brandManager?.getAccount(brandId)?.authParams

            // Only a null authParams triggers the session fallback. The result is authType's name,
            // or null when neither source has auth params.
            if (null == authParams) {
                if (sessionManager.isSignedIn) {
                    authParams = sessionManager.accountInfo?.authParams
                }
            }

            return authParams?.authType?.name
        }
}
