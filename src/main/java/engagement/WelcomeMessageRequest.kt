/*
 * Fetches a window configuration by id from the gateway host, extracts its welcome message and
 * stores it per account in the environment. fetch enqueues the HttpRequest, and parseWindowConfig
 * handles the body. The callback receives the parsed WelcomeMessage, or null when the config has
 * no enabled welcome message. HTTP and parse failures go to onError.
 */
package engagement

import logging.AppLog
import errors.ErrorCode
import parsers.ListParser
import model.WelcomeMessage
import config.AppConfig
import core.ChatCallback
import environment.Environment
import state.Session
import network.RequestManager
import network.HttpRequest
import org.json.JSONObject
import telemetry.RequestType

class WelcomeMessageRequest(
    private val windowId: String,
    private val callback: ChatCallback<Any?, Exception>

) {

    /**
     * Read once at construction; both the url and the storage key come from this session.
     */
    private var session: Session? = Environment.current().session()

    fun fetch() {
        val windowConfUrl = buildWindowUrl()
        AppLog.debug(TAG, "windowConfig request url: $windowConfUrl")

        val httpRequest = HttpRequest(windowConfUrl, RequestType.ACCDN_WINDOW_CONFIG_REQ)
        httpRequest.setCallback(object : ChatCallback<String, Exception> {
            override fun onSuccess(response: String?) {
                onResponse(response as String)
            }

            override fun onError(exception: Exception) {
                AppLog.error(
                    TAG,
                    ErrorCode.ERR_0000016E,
                    "Failed to get windowConf welcome message.",
                    exception
                )
                callback.onError(exception)
            }

            fun onResponse(response: String) {
                AppLog.debug(TAG, "windowConfUrl response: $response")
                parseWindowConfig(response)
            }
        })
        RequestManager.enqueue(httpRequest)
    }

    /**
     * Build windowConf config url by gatewayHost, accountId and windowConf-ID.
     *
     * @return windowConf config url
     */
    private fun buildWindowUrl(): String {
        return String.format(
            "https://%1\$s/api/account/%2\$s/configuration/engagement-window/window-confs/%3\$s?v=1.0",
            session?.gatewayHost(),
            session?.accountId(),
            windowId
        )
    }

    private fun parseWelcomeMessage(welcomeMessage: JSONObject): WelcomeMessage? {
        // A missing or false isEnabled returns null, and that null is then stored as the account's
        // welcome message like any other result.
        if (!welcomeMessage.optBoolean("isEnabled")) {
            return null
        }
        val message = WelcomeMessage(welcomeMessage.optString("text"))
        // Only EVERY_TIME maps to every conversation; any other or missing value falls back to the
        // first conversation only.
        message.setMessageFrequency(
            when (welcomeMessage.optString("whenToPresent", "")) {
                "EVERY_TIME" -> WelcomeMessage.MessageFrequency.EVERY_CONVERSATION
                else -> WelcomeMessage.MessageFrequency.FIRST_TIME_CONVERSATION
            }
        )
        // A missing quickReplies array and a null parse result both give an empty action list.
        val quickReplies = welcomeMessage.optJSONArray("quickReplies")?.let {
            ListParser.parse(it) ?: emptyList()
        } ?: emptyList()
        message.setActions(quickReplies)
        return message
    }

    /**
     * parse config json and load window-conf config
     *
     * @param windowConf config json is based on `configuration/engagement-window/window-confs`.
     */
    private fun parseWindowConfig(windowConf: String) {
        try {
            val jsonWindowConfig = JSONObject(windowConf)
            // optJSONObject returns null for a missing json or welcomeMessage object, so such a
            // config parses to a null message without error.
            val jsonData = jsonWindowConfig.optJSONObject("json")
            val welcomeMessage = jsonData?.optJSONObject("welcomeMessage")
            AppLog.debug(
                TAG,
                "welcomeMessage: " + welcomeMessage
            )

            val parsedWelcomeMessage = welcomeMessage?.let(::parseWelcomeMessage)

            // Without an account id, nothing is stored and the fetch-success flag is not set, yet
            // the callback still gets success.
            if (session?.accountId() != null) {
                Environment.current().welcomeMessages()[session?.accountId()!!] =
                    parsedWelcomeMessage
                AppConfig.welcomeMessagesData.setFetchWelcomeMessageSuccess(true)
                AppLog.debug(
                    TAG, "Stored welcome message" +
                            " ($parsedWelcomeMessage) from ccui"
                )
            }
            // AcCdnRequest does not use this value; it only forwards completion to its own
            // callback.
            callback.onSuccess(parsedWelcomeMessage)
        } catch (e: Exception) {
            AppLog.error(
                TAG,
                ErrorCode.ERR_0000016F,
                "Failed to parse configured welcome message.",
                e
            )
            callback.onError(e)
        }
    }

    companion object {
        private const val TAG = "GetWelcomeMessageRequest"
    }
}
