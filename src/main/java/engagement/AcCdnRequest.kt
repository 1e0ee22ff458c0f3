/*
 * Fetches an engagement's configuration revision from the gateway host and stores its language in
 * the SessionStore. If the engagement names a window, it then runs a WelcomeMessageRequest before
 * reporting success. fetchAcCdn builds the url and enqueues an HttpRequest, whose inner callback
 * passes the body to parseResponse. The supplied callback gets onSuccess(Unit) once the language
 * and any window config are loaded. HTTP, parsing and window-config failures go to onError.
 */
package engagement

import logging.AppLog
import state.Session
import environment.Environment
import errors.ErrorCode
import network.RequestManager
import core.ChatCallback
import network.HttpRequest
import org.json.JSONObject
import telemetry.RequestType
import model.EngagementKeys
import store.SessionStore
import model.WelcomeMessage

class AcCdnRequest(
    private val campaignId: String?,
    private val engagementId: String?,
    private val revision: String?,
    val callback: ChatCallback<Any?, Exception>
) {
    /**
     * Captured once at construction, so buildUrl reads the gateway host and account id of the
     * session current at that moment.
     */
    private var session: Session? = Environment.current().session()

    fun fetchAcCdn() {
        val acCdnRequestUrl = buildUrl()
        AppLog.debug(TAG, "acCdn request url: $acCdnRequestUrl")
        val acCdnHttpRequest = HttpRequest(acCdnRequestUrl, RequestType.ACCDN_ENGAGEMENT_REQ)
        acCdnHttpRequest.setCallback(object : ChatCallback<String, Exception> {
            override fun onSuccess(response: String?) {
                onResponse(response as String)
            }

            override fun onError(exception: Exception) {
                AppLog.error(
                    TAG,
                    ErrorCode.ERR_00000050,
                    "Failed to get engagement language.",
                    exception
                )
                callback.onError(exception)
            }

            fun onResponse(response: String) {
                AppLog.debug(TAG, "AcCdn response: " + response)
                parseResponse(response)
            }
        })
        RequestManager.enqueue(acCdnHttpRequest)
    }

    fun buildUrl(): String {
        // Fills the five path slots in this order: gateway host, account id, campaign id,
        // engagement id, revision.
        return String.format(
            "https://%1\$s/api/account/%2\$s/configuration/le-campaigns/campaigns/%3\$s/engagements/%4\$s/revision/%5\$s",
            session?.gatewayHost(),
            session?.accountId(),
            campaignId,
            engagementId,
            revision
        )
    }

    fun parseResponse(acCdnResponse: String) {
        try {
            val jsonObject = JSONObject(acCdnResponse)
            // getString throws when the language key is missing, so such a response ends in the
            // catch block and onError, not success.
            val language = jsonObject.getString(EngagementKeys.LANGUAGE)
            SessionStore.getInstance().setLanguage(language)
            val windowId = jsonObject.optString(EngagementKeys.WINDOW_ID)
            // optString gives an empty string for a missing window id, which selects the branch
            // that skips the window-config fetch.
            if (windowId.length > 0) {
                loadWindowConfig(windowId)
            } else {
                val accountId = session?.accountId()
                if (accountId != null) {
                    // Clears any welcome message stored for this account, since this engagement
                    // has no window to supply one.
                    Environment.current().welcomeMessages()[accountId] = null
                }
                callback.onSuccess(Unit)
            }
        } catch (e: Exception) {
            callback.onError(e)
            AppLog.error(
                TAG,
                ErrorCode.ERR_00000051,
                "Failed to parse engagement language.",
                e
            )
        }
    }

    /**
     * Success here does not depend on the welcome message itself. WelcomeMessageRequest stores it,
     * and this callback only forwards completion as Unit.
     */
    private fun loadWindowConfig(windowId: String) {
        val callback = object : ChatCallback<Any?, Exception> {
            override fun onSuccess(response: Any?) {
                handleResponse(response as WelcomeMessage?)
            }

            override fun onError(exception: Exception?) {
                // Qualified with this@AcCdnRequest because the local val named callback shadows
                // the constructor property.
                this@AcCdnRequest.callback.onError(exception)
            }

            fun handleResponse(welcomeMessage: WelcomeMessage?) {
                this@AcCdnRequest.callback.onSuccess(Unit)
            }
        }
        WelcomeMessageRequest(windowId, callback).fetch()
    }

    companion object {
        private const val TAG = "ACCDNRequest"
    }
}
