/*
 * Clears the consumer's badge count on the pusher service for one brand. It sends the brand's
 * consumer id as a JSON body, with a bearer token, to the host's clear-badge-count endpoint and
 * passes the returned JSON array of strings to the optional callback. A `clearing` flag in the
 * companion object is shared by every instance. It stops a second request from starting while one
 * is in flight. Every completion path in clearBadgeCount releases the flag, and resetRequestState
 * releases it from outside.
 */
package pusher

import android.text.TextUtils
import core.ChatCallback
import infra.Command
import core.ConsumerTokenStore
import core.NetworkUtils
import errors.ErrorCode
import infra.LambdaTask
import logging.Logger
import messaging.core.MessagingController
import network.RequestManager
import org.json.JSONArray
import org.json.JSONObject
import payload.JsonBody
import requests.JsonRequest
import telemetry.RequestType

internal class ClearBadgeCountCommand(private val messagingController: MessagingController, private val brandId: String, val callback: ChatCallback<ArrayList<String>, Exception>?) : Command {
    override fun execute() {
        // Proceeds only when no clear request is in flight and ConsumerTokenStore holds the brand.
        // Otherwise nothing is sent and the callback is never called.
        if (!clearing && ConsumerTokenStore.getInstance().contains(brandId)) {
            // The flag is set before any async work, so a repeat execute arriving meanwhile falls
            // into the else branch.
            clearing = true
            val url =
                String.format("https://%s/api/account/%s/device/clear-badge-count", messagingController.brandManager.getConfigValue(brandId, "pusher"), brandId)
            executeClearBadgeCountAsync(url)
        } else {
            Logger.ALL.i(TAG, "Unread count is already cleared. Ignore request.")
        }
    }

    private fun executeClearBadgeCountAsync(url: String) {
        // On the main thread the request is built inline; on any other thread the same work is
        // wrapped in a LambdaTask.
        if (NetworkUtils.isMainThread()) {
            clearBadgeCount(url)
        } else {
            LambdaTask {
                clearBadgeCount(url)
            }.execute()
        }
    }

    private fun clearBadgeCount(url: String) {
        val brandManager = messagingController.brandManager
        // A missing brandManager yields a null token, which routes to the else branch below.
        val token = if (brandManager != null) brandManager.getAuthToken(brandId) else null
        if (!token.isNullOrEmpty()) {
            val body = jsonBody
            val clearBadgeCountRequest: JsonRequest = JsonRequest(url, RequestType.PUSHER_CLEAR_BADGE_COUNT_REQ)
            clearBadgeCountRequest.setBody(JsonBody(body))
            val header = "bearer $token"
            clearBadgeCountRequest.addHeader("authorization", header)
            clearBadgeCountRequest.callback = object : ChatCallback<String, Exception> {
                override fun onSuccess(response: String?) {
                    // The flag is released before parsing, so an empty body or a parse failure
                    // still lets later requests through.
                    clearing = false
                    try {
                        if (!TextUtils.isEmpty(response)) {
                            Logger.ALL.d(TAG, "onSuccess: $response")
                            // A body that is not a JSON array makes the JSONArray constructor
                            // throw, which lands in the catch below.
                            val parsedResponse = JSONArray(response)
                            callback?.onSuccess(toStringList(parsedResponse))
                        } else {
                            // An empty body ends the request without calling the callback at all.
                            Logger.ALL.i(TAG, "Received empty response from pusher for clear-badge-count request")
                        }
                    } catch (e: Exception) {
                        clearing = false
                        Logger.ALL.e(TAG, ErrorCode.ERR_00000167, "Failed to parse clear-badge-count response: ", e)
                        callback?.onError(e)
                    }
                }

                override fun onError(e: Exception?) {
                    clearing = false
                    // A null exception still releases the flag, but the callback is not notified.
                    if (e != null) {
                        Logger.ALL.w(TAG, ErrorCode.ERR_00000168, "Failed to clear badge count for the consumer")
                        if (null != callback) {
                            callback.onError(e)
                        }
                    }
                }
            }
            Logger.ALL.i(TAG, "Sending clear-badge-count to pusher")

            RequestManager.enqueue(clearBadgeCountRequest)
        } else {
            // With no token, the flag is released and the callback fails at once, without any
            // network request.
            clearing = false
            Logger.ALL.w(TAG, ErrorCode.ERR_00000169, "Authorization failed. Token is missing")
            callback?.onError(Exception("Authorization failed. Token is missing"))
        }
    }

    private val jsonBody: JSONObject
        /**
         * This method create json body for clearBadgeCount request.
         */
        get() {
            // Builds {"consumerId": id}. With org.json, a null id from a missing store removes the
            // key, leaving {}.
            val obj = JSONObject()
            try {
                val messageStore = messagingController.messageStore
                obj.put("consumerId", messageStore?.getConsumerId(brandId))
            } catch (e: Exception) {
                // A failure here is only logged, and the partially built object is still returned
                // and sent.
                clearing = false
                Logger.ALL.e(TAG, ErrorCode.ERR_0000016A, "getBody: ", e)
            }
            return obj
        }

    private fun toStringList(json: JSONArray): ArrayList<String> {
        val list = ArrayList<String>()
        for (i in 0 until json.length()) {
            list.add(json.getString(i))
        }
        return list
    }

    companion object {
        /**
         * Lets other code release the in-flight flag; CommandContext.resetAll calls this.
         */
        fun resetRequestState() {
            Logger.ALL.i(TAG, "cleanRequestState")
            clearing = false
        }

        /**
         * Process-wide and shared by all instances, so at most one clear request is started at a
         * time through execute.
         */
        private var clearing = false
        private const val TAG = "ClearUnreadMessagesCountCommand"
    }
}
