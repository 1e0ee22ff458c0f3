/*
 * Fetches the consumer's pending proactive messages for one app from the pusher service after
 * making sure authentication is in place. execute rejects a blank appId, builds a CommandContext,
 * and runs authenticateThenFetch inline on the main thread or in a LambdaTask otherwise.
 * fetchPending runs only from the SyncAuthTask success callback. It checks the domain, consumer id
 * and token, then executes a FetchPendingRequest. A response is parsed by PendingMessageParser and
 * delivered on the UI thread. Every failure goes through reportError to the callback's onError,
 * also on the UI thread.
 */
package pusher

import auth.AuthenticationParams
import core.AppContext
import core.ChatCallback
import infra.Command
import core.NetworkUtils
import errors.ErrorCode
import infra.LambdaTask
import infra.SyncAuthTask
import logging.Logger
import messaging.core.ErrorType
import messaging.core.MessagingController
import parsing.PendingMessageParser
import proactive.FetchPendingRequest
import javax.net.ssl.SSLPeerUnverifiedException

internal class GetPendingProactiveMessagesCommand(
    private val controller: MessagingController,
    private val brandId: String,
    private val appId: String,
    private val authParams: AuthenticationParams,
    private val callback: ChatCallback<List<ProactiveMessage>, Exception>
) : Command {
    private var engineContext: CommandContext? = null
    override fun execute() {
        // appId comes from the constructor, not from CommandContext, so it is checked before any
        // work starts.
        if (appId.isBlank()) {
            reportError(Exception("Unable to GetPendingProactiveMessagesCommand. Error: Missing appID"))
            return
        }

        engineContext = CommandContext(brandId, controller)

        if (NetworkUtils.isMainThread()) {
            authenticateThenFetch()
        } else {
            LambdaTask { authenticateThenFetch() }.execute()
        }
    }

    private fun authenticateThenFetch() {
        // The fetch is chained to this callback; an auth failure reports an error instead of
        // fetching.
        val syncTask = SyncAuthTask(controller.brandManager, brandId, object : ChatCallback<Void, Exception> {
            override fun onSuccess(value: Void?) {
                Logger.ALL.d(TAG, "onSuccess")
                fetchPending()
            }

            override fun onError(exception: Exception?) {
                Logger.ALL.w(TAG, ErrorCode.ERR_0000016G, "Failed when execute SynchronizedAuthenticationCompletedCallback")
                reportError(exception ?: java.lang.Exception("Failed when execute SynchronizedAuthenticationCompletedCallback"))
            }
        })
        // When authenticate returns false, a reconnect is started with the constructor's
        // authParams. No fetch is triggered from this branch itself.
        if (!syncTask.authenticate()) {
            // trigger re-authentication
            controller.reconnect(brandId, authParams, null, true)
        }
    }

    private fun fetchPending() {

        // engineContext is normally set by execute; this recreates it if absent.
        if (null == engineContext) {
            engineContext = CommandContext(brandId, controller)
        }
        val pusherDomain = engineContext?.pusherDomain

        if (pusherDomain.isNullOrBlank()) {
            reportError(java.lang.Exception("Unable to GetPendingProactiveMessagesCommand. Error: Missing Domain"))
            return
        }

        val consumerID = engineContext?.consumerId
        if (consumerID.isNullOrBlank()) {
            reportError(java.lang.Exception("Unable to GetPendingProactiveMessagesCommand. Error: Missing consumerID"))
            return
        }

        val authToken = engineContext?.authToken
        if (authToken.isNullOrBlank()) {
            reportError(java.lang.Exception("Unable to GetPendingProactiveMessagesCommand. Error: Missing auth token"))
            return
        }

        // The account list may be null; it is passed to FetchPendingRequest as is.
        val accountList = engineContext?.accountList

        val url = String.format(
            "https://%1\$s/api/account/%2\$s/proactive/pending-messages?appId=%3\$s&consumerId=%4\$s&os=android&v=1&limit=%5\$s", pusherDomain, brandId, appId, consumerID, 50
        )

        FetchPendingRequest(url, authToken, accountList, object : ChatCallback<String, Exception> {
            override fun onSuccess(response: String?) {
                when {
                    // A null or blank body is reported as a "null response" error, not as an empty
                    // list.
                    response.isNullOrBlank() -> {
                        reportError(java.lang.Exception("null response"))
                    }
                    else -> {
                        // PendingMessageParser receives the brand id and the controller's context
                        // along with the raw body.
                        val proactiveMessages = parseResponse(response)
                        forwardMessages(proactiveMessages)
                    }
                }
            }

            override fun onError(exception: Exception?) {
                // A null exception is replaced by a generic one, so onError always receives an
                // exception.
                reportError(exception ?: java.lang.Exception("Unable to GetPendingProactiveMessagesCommand."))
            }
        }).execute()
    }

    private fun reportError(error: Exception) {
        // Uses toString when the exception has no message.
        Logger.ALL.w(TAG, ErrorCode.ERR_0000016G, error.message ?: error.toString())
        AppContext.instance.runOnUiThread {
            // Certificate failures also raise an INVALID_CERTIFICATE event before the callback's
            // onError.
            if (error is SSLPeerUnverifiedException) {
                controller.eventDispatcher.notifyError(ErrorType.INVALID_CERTIFICATE, error.message)
            }
            callback.onError(error)
        }
    }

    private fun forwardMessages(list: List<ProactiveMessage>) {
        // Success is delivered on the UI thread, matching reportError, so the callback runs on the
        // UI thread for both outcomes.
        AppContext.instance.runOnUiThread { callback.onSuccess(list) }
    }

    private fun parseResponse(response: String?): List<ProactiveMessage> {
        return PendingMessageParser.parse(brandId, controller.getContext(), response)
    }

    companion object {
        private const val TAG = "GetPendingProactiveMessagesCommand"
    }
}
