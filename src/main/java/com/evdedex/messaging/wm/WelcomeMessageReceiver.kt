/*
 * Carries welcome message events as app-local broadcasts. sendAction emits them, and a registered
 * receiver hands each action string to a ResponseListener. A receiver registered for a brand hears
 * that brand's response action plus the shared preferences-changed action. It hears them only from
 * senders that hold the app-prefixed permission.
 */
package com.evdedex.messaging.wm

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import welcome.ResponseListener

internal class WelcomeMessageReceiver private constructor(private val mResponseListener: ResponseListener) : BroadcastReceiver() {

    // passes the action of each received welcome message broadcast to the listener
    override fun onReceive(context: Context?, intent: Intent?) {
        intent?.let {
            // Only the action reaches the listener. A "value" extra set by sendAction is not
            // passed on, and intents without an action are ignored.
            it.action?.apply {
                mResponseListener.onResponseAction(this)
            }
        }
    }

    internal companion object {

        const val WM_RESPONSE_ACTION = "welcome.message.response"
        const val WM_PREFS_CHANGED_ACTION = "action.welcome.message.changed"
        private const val WELCOME_MESSAGE_ACTIONS_PERMISSION = ".com.evdedex.permission.WELCOME_MESSAGE_ACTIONS"

        @JvmStatic
        fun createReceiver(listener: ResponseListener): BroadcastReceiver {
            return WelcomeMessageReceiver(listener)
        }

        @JvmStatic
        fun registerReceiver(receiver: BroadcastReceiver, context: Context, brandId: String) {
            // For package "com.example.app" this gives
            // "com.example.app.com.evdedex.permission.WELCOME_MESSAGE_ACTIONS".
            val permission = context.packageName + WELCOME_MESSAGE_ACTIONS_PERMISSION
            // From API 33 the receiver is also marked not exported, so other apps cannot reach it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.registerReceiver(receiver, createIntentFilter(brandId), permission, null, Context.RECEIVER_NOT_EXPORTED)
            } else {
                context.registerReceiver(receiver, createIntentFilter(brandId), permission, null)
            }
        }

        private fun createIntentFilter(brandId: String): IntentFilter {
            return IntentFilter(WM_RESPONSE_ACTION + brandId).apply {
                addAction(WM_PREFS_CHANGED_ACTION)
            }
        }

        fun sendAction(context: Context, action: String, key: String? = null) {
            Intent(action).apply {
                // Restricting the intent to this package means only this app's receivers get it.
                setPackage(context.packageName)
                key?.apply {
                    putExtra("value", this)
                }
                context.sendBroadcast(this)
            }
        }
    }

}
