/*
 * Keeps per-dialog subscription and seen state and turns dialog events into broadcasts. subscribe
 * posts one EventSubscription to the EventBus per dialogId and records it as awaiting an event.
 * notifyDialogEvent sends a success broadcast for the first event on that subscription and then
 * marks it done. The companion sends the matching failure broadcast and exposes the key strings.
 */
package app.task

import subscriptions.EventSubscription
import android.os.Bundle
import logging.Logger
import utils.BroadcastSender
import messaging.core.MessagingController
import events.EventBus

class SubscriptionManager {
    private val subscribedDialogs: MutableMap<String, Boolean> = HashMap()
    private val seenConversations: MutableMap<String, Boolean> = HashMap()

    fun subscribe(
        controller: MessagingController,
        brandID: String,
        conversationId: String,
        dialogId: String,
        fromSeq: Int,
        isSeen: Boolean
    ) {
        var mFromSeq = fromSeq
        // A fromSeq of -1 is sent as 0; other values pass through unchanged.
        if (mFromSeq == -1) { mFromSeq = 0 }

        val connectionURL = controller.brandManager.getConnectionUrl(brandID)
        if (connectionURL == null) {
            Logger.appLog.warning("SubscriptionManager", "The brand (wih ID: $brandID) has no connection URL!")
        } else if (!subscribedDialogs.containsKey(dialogId)) {
            Logger.appLog.warning("SubscriptionManager","Adding subscription for dialogId: $dialogId from seq: $mFromSeq")
            subscribedDialogs[dialogId] = true
            // Seen state is stored under the dialogId here, while checkAndMarkSeen is called with
            // a conversationId.
            seenConversations[dialogId] = isSeen
            val subscription = EventSubscription(connectionURL, conversationId, dialogId, mFromSeq)
            subscription.responseHandler = DialogResponseHandler(subscription, controller, dialogId)
            EventBus.instance().post(subscription)
        } else {
            Logger.appLog.warning("SubscriptionManager","Already added subscription for dialogId: $dialogId Subscription already exists!")
        }
    }

    fun clearSubscriptions() {
        // Only subscription entries are dropped. Seen flags persist and are overwritten by the
        // next subscribe for that dialog.
        subscribedDialogs.clear()
    }

    fun notifyDialogEvent(dialogId: String): Boolean {
        var result = false
        // result takes the stored flag, so this returns true and broadcasts only for the first
        // event after subscribe; unknown dialogs return false.
        if (subscribedDialogs.containsKey(dialogId) && subscribedDialogs[dialogId]
                .also { result = it!! }!!
        ) {
            Logger.appLog.warning("SubscriptionManager","onReceivedEvent! sending intent notification received for dialogId: $dialogId")
            val data = Bundle().apply {
                putBoolean(TASK_SUCCESS_KEY, true)
            }
            // The action is the key with the id appended and no separator, so dialog d1 gives
            // MESSAGE_EVENT_COMPLETEDd1.
            BroadcastSender.send(MESSAGE_EVENT_COMPLETED_KEY + dialogId, data)
            subscribedDialogs[dialogId] = false
        }
        return result
    }

    fun checkAndMarkSeen(conversationId: String): Boolean {
        val previousState = seenConversations[conversationId]
        seenConversations[conversationId] = true

        // Returns false when the id was unknown or stored as unseen, and true once it has been
        // marked.
        return previousState ?: false
    }

    companion object keys {
        private val TASK_SUCCESS_KEY = "TASK_SUCCESS"
        private val TASK_ERROR_MESSAGE_KEY = "TASK_ERROR_MESSAGE"
        private val MESSAGE_EVENT_COMPLETED_KEY = "MESSAGE_EVENT_COMPLETED"

        @JvmStatic
        fun getTaskErrorMessageKey(): String { return TASK_ERROR_MESSAGE_KEY }
        fun getMessageEventCompletedKey(): String { return MESSAGE_EVENT_COMPLETED_KEY }
        val taskSuccessKey: String
            get() = TASK_SUCCESS_KEY

        fun sendMessageCompleted(conversationId: String) {
            val intendantData = Bundle().apply {
                // Uses the same action format as notifyDialogEvent, but keyed by conversationId
                // and with TASK_SUCCESS set to false.
                putBoolean(taskSuccessKey, false)
            }
            val action = getMessageEventCompletedKey() + conversationId
            BroadcastSender.send(action, intendantData)
        }
    }

}
