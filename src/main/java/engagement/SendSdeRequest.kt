/*
 * Sends engagement attributes as a monitoring request with a null token, adding the page id to the
 * base body when one is set. Because the token is null, any identity without a subject is sent in
 * the guest form. The response updates the session's engagement config and visitor id. The
 * resulting SdeResponse, or the failure, is posted to the MonitoringCallback.
 */
package engagement

import android.content.Context
import android.text.TextUtils
import environment.Environment
import model.Engagement
import model.Identity
import params.MonitoringParams
import callbacks.MonitoringCallback
import callbacks.MonitoringErrorType
import responses.SdeResponse
import requests.MonitoringHttpRequest
import requests.SendSdeHttpRequest
import org.json.JSONException
import org.json.JSONObject
import telemetry.RequestType
import com.altarex.R

/**
 * Extension of [engagement.BaseMonitoringRequest] to create request SendSDE.
 *
 * Report engagement attributes to the backend.
 */
class SendSdeRequest(
    context: Context,
    identities: List<Identity>?,
    params: MonitoringParams?,
    private val callback: MonitoringCallback
) : BaseMonitoringRequest(context, identities, params, null) {

    override fun getUrl(): String {
        return context.resources.getString(R.string.send_sde_url)
    }

    override fun createHttpRequest(): MonitoringHttpRequest {
        return SendSdeHttpRequest(buildRequestUrl(), RequestType.SHARK_SEND_SDE_REQ)
    }

    override fun onResponse(response: String) {
        val engagement = Engagement.fromJson(response)
        engagement.engagementConfig()
        session?.setEngagementConfig(engagement.engagementConfig())
        engagement.visitorId()
        session?.setVisitorId(engagement.visitorId())

        // Posted through Environment.current().post only after the session fields are updated.
        Environment.current().post { callback.onSuccess(SdeResponse(engagement)) }
    }

    @Throws(JSONException::class)
    override fun buildRequestBody(
        identities: List<Identity>?,
        params: MonitoringParams?
    ): JSONObject {
        val body = super.buildRequestBody(identities, params)
        // pageId is added only when non-empty, so a null or empty id leaves the key out of the
        // body.
        if (!TextUtils.isEmpty(params?.pageId())) {
            params?.pageId()?.let { body.put("pageId", it) }
        }
        return body
    }

    override fun onRequestFailed(
        errorType: MonitoringErrorType,
        exception: Exception?
    ) {
        Environment.current().post { callback.onError(errorType, exception) }
    }
}
