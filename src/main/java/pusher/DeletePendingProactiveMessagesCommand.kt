/*
 * Deletes pending proactive messages, identified by transaction ids, from the pusher service.
 * execute builds a CommandContext and rejects an empty id set. It then runs sendDeleteRequest
 * inline on the main thread, or in a LambdaTask otherwise. sendDeleteRequest resolves the domain,
 * consumer id, token and app id, failing fast on any blank value, and enqueues a
 * DeleteProactiveRequest. Success reports true. Every failure goes through reportError, which logs
 * it and notifies the callback on the UI thread.
 */
package pusher

import core.AppContext
import core.ChatCallback
import infra.Command
import core.NetworkUtils
import errors.ErrorCode
import infra.LambdaTask
import logging.Logger
import messaging.core.ErrorType
import messaging.core.MessagingController
import network.RequestManager
import requests.DeleteProactiveRequest
import javax.net.ssl.SSLPeerUnverifiedException
import telemetry.RequestType

internal class DeletePendingProactiveMessagesCommand(
    private val controller: MessagingController,
    private val brandId: String,
    private val transactionIds: Set<String>,
    val callback: ChatCallback<Boolean, Exception>
) : Command {
    private var engineContext: CommandContext? = null

    override fun execute() {
        engineContext = CommandContext(brandId, controller)

        // An empty id set fails before any context lookup or thread switch.
        if (transactionIds.isNullOrEmpty()) {
            reportError(Exception("Unable to DeletePendingProactiveMessagesCommand.} Error: No transactionId"))
            return
        }

        if (NetworkUtils.isMainThread()) {
            sendDeleteRequest()
        } else {
            LambdaTask { sendDeleteRequest() }.execute()
        }
    }

    private fun sendDeleteRequest() {
        // engineContext is normally set by execute; this recreates it if absent.
        if (null == engineContext) {
            engineContext = CommandContext(brandId, controller)
        }
        val pusherDomain = engineContext?.pusherDomain

        if (pusherDomain.isNullOrBlank()) {
            reportError(Exception("Unable to DeletePendingProactiveMessagesCommand.} Error: Missing Domain"))
            return
        }

        val consumerID = engineContext?.consumerId
        if (consumerID.isNullOrBlank()) {
            reportError(Exception("Unable to DeletePendingProactiveMessagesCommand.} Error: Missing consumerID"))
            return
        }

        val authToken = engineContext?.authToken
        if (authToken.isNullOrBlank()) {
            reportError(Exception("Unable to DeletePendingProactiveMessagesCommand.} Error: Missing auth token"))
            return
        }

        val appId = engineContext?.appId
        if (appId.isNullOrBlank()) {
            reportError(Exception("Unable to DeletePendingProactiveMessagesCommand. Error: Missing appID"))
            return
        }

        // For example, ids {"t1", "t2"} become "t1,t2", in the set's iteration order.
        val tIds = transactionIds.joinToString(",")
        // Positional specifiers fill the host, brand, app id, consumer id and joined ids in that
        // order.
        val url = String.format(
            "https://%1\$s/api/account/%2\$s/proactive/pending-messages?appId=%3\$s&consumerId=%4\$s&transactionIds=%5\$s&v=1",
            pusherDomain,
            brandId,
            appId,
            consumerID,
            tIds
        )

        val accountList = engineContext?.accountList

        val request = DeleteProactiveRequest(url, RequestType.PUSHER_DELETE_PENDING_PROACTIVE_MESSAGES_REQ)
        request.addHeader("Authorization", "Bearer $authToken")
        request.timeout = 30000
        // The account list may be null when neither the brand manager nor the session provides
        // one.
        request.setAccountList(accountList)
        request.callback = object : ChatCallback<String, Exception> {
            override fun onSuccess(response: String?) {
                // The response body is ignored; any success reports true.
                callback.onSuccess(true)
            }

            override fun onError(exception: Exception) {
                reportError(exception)
            }
        }
        RequestManager.enqueue(request)
    }

    private fun reportError(error: Exception) {
        // Falls back to "unknown" when the exception has no message.
        Logger.ALL.w(TAG, ErrorCode.ERR_0000016J, error.message ?: "unknown")
        AppContext.instance.runOnUiThread {
            // Certificate failures also raise an INVALID_CERTIFICATE event before the callback's
            // onError.
            if (error is SSLPeerUnverifiedException) {
                controller.eventDispatcher.notifyError(ErrorType.INVALID_CERTIFICATE, error.message)
            }
            callback.onError(error)
        }
    }

    companion object {
        private const val TAG = "DeletePendingProactiveMessagesCommand"

    }
}
