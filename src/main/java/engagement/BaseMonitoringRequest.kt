/*
 * Shared engine for monitoring requests. A subclass supplies the url template, the concrete
 * MonitoringHttpRequest, response handling and failure delivery, while send builds the JSON body,
 * enqueues the request and drives retries. buildRequestBody turns the identities and params into
 * the identities, entryPoints and engagementAttributes fields. buildRequestUrl fills the template
 * from the Session and appends visitor and session ids. When the error says the account is not
 * loaded, the visitor id is stored from the error text and the url rebuilt before the delayed
 * retry. retryCount belongs to the instance, so one object drives one request's retry sequence.
 */
package engagement

import logging.AppLog
import android.content.Context
import android.text.TextUtils
import state.Session
import environment.Environment
import errors.ErrorCode
import model.Identity
import params.MonitoringParams
import network.RequestManager
import core.AppContext
import core.ChatCallback
import callbacks.MonitoringErrorType
import requests.MonitoringHttpRequest
import payload.JsonBody
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

abstract class BaseMonitoringRequest(
    val context: Context, // To retrieve application build stuff
    private val identities: List<Identity>?,
    private val params: MonitoringParams?,
    private val token: String?
) {
    // Session used for the request url and the guest identity
    protected val session: Session? = Environment.current().session()

    // Retry stuff
    private var retryCount = DEFAULT_RETRY_COUNT // Actual retry count
    /**
     * Appended to the url with the visitor id first, then the session id.
     */
    private val idFormat = "&vid=%s&sid=%s"
    /**
     * Called at the start of send, before the body is built.
     */
    protected abstract fun createHttpRequest(): MonitoringHttpRequest

    protected abstract fun getUrl(): String

    /**
     * Receives only non-null bodies; send logs a warning and drops a null body.
     */
    protected abstract fun onResponse(response: String)

    /**
     * Called by retry once retries are exhausted; subclasses also call it for their own failures.
     */
    protected abstract fun onRequestFailed(
        errorType: MonitoringErrorType,
        exception: Exception?
    )

    /**
     * Each identity becomes one JSON object, and a null or empty list still yields an empty
     * identities array.
     */
    @Throws(JSONException::class)
    protected open fun buildRequestBody(
        identities: List<Identity>?,
        params: MonitoringParams?
    ): JSONObject {
        val requestBody = JSONObject()

        // Build identity array
        val jsonIdentities = JSONArray()
        if (identities != null) {
            for (identity in identities) {
                val jsonIdentity = JSONObject()
                // Guest case: when both the identity's subject and the request token are empty,
                // the identity is sent with acr 0 and an issuer built from the session host.
                if (TextUtils.isEmpty(identity.subject()) && TextUtils.isEmpty(token)) {
                    jsonIdentity.put("acr", "0")

                    val userIdentifier = session?.accountId()
                    jsonIdentity.put(
                        "iss",
                        buildBaseUrl()
                    )
                    // sub is added only for a signed-in user whose consumer id is not blank.
                    // resolveSubject reads that id from the AppContext session manager.
                    val subForGuest = resolveSubject(userIdentifier)
                    if (subForGuest != null && !subForGuest.isBlank()) {
                        jsonIdentity.put("sub", subForGuest)
                    }
                } else {
                    // Authenticated case: acr is loa1, and iss, sub and tkn are each added only
                    // when present. The same token goes into every identity that takes this
                    // branch.
                    if (!TextUtils.isEmpty(identity.issuer())) {
                        jsonIdentity.put("iss", identity.issuer())
                    }
                    jsonIdentity.put("acr", "loa1")
                    val subject = identity.subject()
                    if (subject != null) {
                        jsonIdentity.put("sub", subject)
                    }
                    if (token != null) {
                        jsonIdentity.put("tkn", token)
                    }
                }
                jsonIdentities.put(jsonIdentity)
            }
        }
        requestBody.put(CONST_IDENTITIES, jsonIdentities)
        // entryPoints and engagementAttributes are copied as given and left out when null.
        if (params != null) {
            val entryPoints = params.entryPoints()
            if (entryPoints != null) {
                requestBody.put("entryPoints", entryPoints)
            }
        }
        if (params != null) {
            val engagementAttributes = params.engagementAttributes()
            if (engagementAttributes != null) {
                requestBody.put("engagementAttributes", engagementAttributes)
            }
        }
        return requestBody
    }

    /**
     * The template from getUrl receives account number, account id and revision id, in that order.
     */
    protected open fun buildRequestUrl(): String {
        val getEngagementUrl = getUrl()
        var url = String.format(
            getEngagementUrl,
            session?.accountNumber(),
            session?.accountId(),
            session?.revisionId()
        )
        // Ids are appended when at least one exists. For example, visitor id v1 and session id s1
        // give the suffix &vid=v1&sid=s1.
        if (session?.sessionId() != null || session?.visitorId() != null) {
            AppLog.debug(
                TAG,
                "SessionId and VisitorId exist. Add them as request params (SessionId=" + session!!.sessionId() + ", VisitorId=" + session!!.visitorId() + ")"
            )
            url = url + String.format(idFormat, session!!.visitorId(), session!!.sessionId())
        }
        return url
    }

    open fun send() {
        val httpRequest = createHttpRequest()
        val callback = object :
            ChatCallback<String, Exception> {
            override fun onSuccess(body: String?) {
                onResponse(body as String?)
            }

            override fun onError(t: Exception?) {
                // The account may not be loaded yet: take the visitor id from the error,
                // rebuild the url and retry.
                val errorCause = t?.message
                // The match runs on the raw error message, so this branch depends on the message
                // carrying the response body text.
                if (errorCause != null && errorCause.contains(INTERNAL_ERROR_CODE_ACCOUNT_NOT_LOADED)) {
                    // Must run before retryBody, so that buildRequestUrl puts the newly stored
                    // visitor id into the rebuilt url.
                    storeVisitorId(errorCause)
                    // Retry with the rebuilt url
                    httpRequest.retryBody(buildRequestUrl())
                    AppLog.debug(
                        TAG,
                        "Account is not loaded yet. Retry..."
                    )
                } else if (t != null) {
                    AppLog.warn(
                        TAG,
                        "Request error.",
                        t
                    )
                }
                // Both branches, including account-not-loaded, go through retry, so that case also
                // counts toward MAX_RETRY.
                retry(t, httpRequest)
            }

            fun onResponse(response: String?) {
                // Pretty-printing is only for the masked log; a body that is not valid JSON is
                // still passed on to the subclass.
                if (response != null) {
                    try {
                        AppLog.debug(
                            TAG,
                            "Response: " + AppLog.mask(
                                JSONObject(response).toString(4)
                            )
                        )
                    } catch (e: JSONException) {
                        AppLog.warn(
                            TAG,
                            "Error parsing response: " + AppLog.mask(
                                response
                            ),
                            e
                        )
                    }
                    this@BaseMonitoringRequest.onResponse(response)
                } else {
                    AppLog.warn(TAG, "Error parsing response: value is null.")
                }
            }
        }
        // buildRequestBody may throw JSONException, which leaves send before anything is enqueued.
        val requestBodyObject = buildRequestBody(identities, params)
        httpRequest.setBody(JsonBody(requestBodyObject))
        AppLog.debug(
            TAG,
            "Sending body: " + AppLog.mask(
                requestBodyObject.toString(4)
            )
        )
        httpRequest.setCallback(callback)
        RequestManager.enqueue(httpRequest)
    }

    private fun resolveSubject(accountId: String?): String? {
        val appContext = AppContext.instance
        var subject: String? = null
        if (appContext.sessionManager.isSignedIn()) {
            subject = appContext.sessionManager.accountInfo?.consumerId
        }
        return subject
    }

    private fun buildBaseUrl(): String {
        return "https://" + session?.host()
    }

    /**
     * retryCount starts at 1 and MAX_RETRY is 4, so failures one to four are re-enqueued after 2,
     * 3, 4 and 5 seconds. The fifth failure calls onRequestFailed with REQUEST_ERROR.
     */
    protected open fun retry(t: Exception?, httpRequest: MonitoringHttpRequest) {
        if (retryCount > MAX_RETRY) {
            AppLog.debug(
                TAG,
                "Done with retries (retry number " + retryCount + ")."
            )
            if (t != null) {
                AppLog.error(
                    TAG,
                    ErrorCode.ERR_00000052,
                    "Error: ",
                    t
                )
            }
            onRequestFailed(MonitoringErrorType.REQUEST_ERROR, t)
        } else {
            retryCount = retryCount + 1
            AppLog.debug(
                TAG,
                "Retry No. " + (retryCount - 1)
            )
            RequestManager.enqueueDelayed(httpRequest, retryCount * 1000)
        }
    }

    /**
     * Example: if the text after body: is a JSON object whose message is "account not loaded vid:
     * v1", then v1 is stored. JSONObject throws if that text is not JSON.
     */
    protected fun storeVisitorId(errorCause: String?) {
        // Takes the visitor id from the message of the error body
        if (errorCause != null) {
            val json = errorCause.substringAfter("body:")
            val message = JSONObject(json).getString("message")
            val visitorId = message.substringAfter("vid: ")
            session?.setVisitorId(visitorId)
        }
    }

    companion object {
        private const val TAG = "BaseMonitoringRequest"
        /**
         * Matched as a substring of the error message; the quote character matches the closing
         * quote of the internalCode key in the raw JSON body.
         */
        const val INTERNAL_ERROR_CODE_ACCOUNT_NOT_LOADED: String = "internalCode\":20"
        private const val DEFAULT_RETRY_COUNT = 1
        private const val MAX_RETRY = 4

        // Parameter in request JSON body
        private const val CONST_IDENTITIES = "identities"
    }
}
