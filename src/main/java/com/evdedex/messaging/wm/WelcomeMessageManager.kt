/*
 * Decides which welcome message and frequency to show for a brand, and schedules request
 * broadcasts for it. Lookups fall back in a fixed order: fetched AppConfig data for the brand,
 * then JSON stored in preferences, then the controller's configured message or a default text.
 * scheduleRequest and cancelPending share pendingFutures under the instance lock, and tasks run on
 * one scheduler thread that shutdown stops. Instances come only from create.
 */
package com.evdedex.messaging.wm

import android.content.SharedPreferences
import com.evdedex.messaging.wm.WelcomeMessageReceiver.Companion.WM_RESPONSE_ACTION
import config.AppConfig
import messaging.core.MessagingController
import model.WelcomeMessage
import org.json.JSONObject
import res.IntegerRes
import res.StringRes
import config.ConfigReader
import welcome.parseActions
import welcome.welcomeMessagePreferences
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

internal class WelcomeMessageManager private constructor(
    private val preferences: SharedPreferences,
    private val intentSender: (String) -> Unit,
    private val defaultMessageProvider: () -> WelcomeMessage,
    private val delayProvider: () -> Long
) {

    /**
     * With a single thread, request broadcasts never run in parallel.
     */
    private val requestsExecutor: ScheduledExecutorService = Executors.newSingleThreadScheduledExecutor()
    private val pendingFutures: MutableList<ScheduledFuture<*>> = mutableListOf()

    private class RequestTask(private val brandId: String, private val intentSender: (String) -> Unit) : Runnable {
        override fun run() {
            intentSender(brandId)
        }
    }

    /**
     * Cancels, with interruption, every delayed request not yet finished. Immediate requests are
     * never added to the list, so they cannot be cancelled here.
     */
    @Synchronized
    fun cancelPending() {
        pendingFutures.forEach {
            if (!it.isCancelled
                && !it.isDone
            ) {
                it.cancel(true)
            }
        }
        pendingFutures.clear()
    }

    fun clearStoredMessages() {
        preferences.edit().clear().commit()
    }

    fun shutdown() {
        requestsExecutor.shutdown()
    }

    // Fetched configuration first, then the stored message, then the default one
    fun getWelcomeMessage(brandId: String): WelcomeMessage {
        return AppConfig.welcomeMessagesData.takeIf { it.isFetchWelcomeMessageSuccess() && it.welcomeMessages.containsKey(brandId) }?.welcomeMessages?.get(brandId)
            ?: preferences.getString("$welcomeMessagePrefix$brandId", "")
                .takeUnless { it.isNullOrBlank() }
                ?.let { parseMessage(it) }
                ?.takeIf { !it.content.isNullOrBlank() }
                ?: defaultMessageProvider()
    }

    fun getMessageFrequency(brandId: String): WelcomeMessage.MessageFrequency {
        return AppConfig.welcomeMessagesData.takeIf { it.isFetchWelcomeMessageSuccess() && it.welcomeMessages.containsKey(brandId) }?.welcomeMessages?.get(brandId)?.messageFrequency
            ?: defaultMessageProvider().let {
                // Only stored values 0 and 1 are accepted. The -1 returned for a missing key, or
                // any other number, falls back to the default message's frequency. The default
                // message is built even when the stored value is used.
                preferences.getInt("$messageFrequencyPrefix$brandId", -1).takeIf { it in 0 until 2 }
                    ?.let { WelcomeMessage.MessageFrequency.fromValue(it) }
                    ?: it.messageFrequency
            }
    }

    @Synchronized
    fun scheduleRequest(brandId: String) {
        val delay = delayProvider()
        val task = RequestTask(brandId, intentSender)
        // A zero or negative delay runs the request at once and is not tracked. A positive delay
        // is in seconds, and its future stays in pendingFutures until cancelPending clears it.
        if (delay <= 0) {
            requestsExecutor.execute(task)
        } else {
            pendingFutures.add(requestsExecutor.schedule(task, delay, TimeUnit.SECONDS))
        }
    }

    companion object {

        private const val welcomeMessagePrefix = "welcome.message"
        private const val messageFrequencyPrefix = "welcome.message.frequency"
        private const val WM_CONTENT = "content"
        private const val WM_FREQUENCY = "frequency"
        private const val WM_ACTIONS = "actions"

        private fun parseMessage(data: String): WelcomeMessage {
            return fromJson(JSONObject(data))
        }

        private fun fromJson(jsonObject: JSONObject): WelcomeMessage {
            // A missing frequency becomes FIRST_TIME_CONVERSATION, missing content becomes an
            // empty string, and missing actions become an empty list.
            return WelcomeMessage(jsonObject.optString(WM_CONTENT))
                .also { message ->
                    message.messageFrequency = WelcomeMessage.MessageFrequency.fromValue(
                        jsonObject.optInt(WM_FREQUENCY, WelcomeMessage.MessageFrequency.FIRST_TIME_CONVERSATION.ordinal)
                    )
                    message.actions = jsonObject.optJSONArray(WM_ACTIONS)
                        ?.parseActions()
                        .orEmpty()
                }
        }

        private fun getMessageFromMessaging(messaging: MessagingController): WelcomeMessage {
            // Uses the conversation's configured message unless its content is blank; otherwise
            // uses the localized default text.
            return messaging.conversationViewParams.welcomeMessage
                .takeIf { !it.content.isNullOrBlank() }
                ?: WelcomeMessage(messaging.context.getString(StringRes.welcomeMessageDefaultText))
        }

        @JvmStatic
        fun create(messaging: MessagingController): WelcomeMessageManager {
            return messaging.context.let {
                WelcomeMessageManager(
                    preferences = it.welcomeMessagePreferences(),
                    intentSender = { brandId -> WelcomeMessageReceiver.sendAction(it, "$WM_RESPONSE_ACTION$brandId") },
                    defaultMessageProvider = { getMessageFromMessaging(messaging) },
                    delayProvider = { ConfigReader.getInt(IntegerRes.welcomeMessageRequestDelay).toLong() }
                )
            }
        }
    }
}
