/*
 * Runs the get-engagement monitoring call. It adds client properties (OS, OS version, app version,
 * device family) to the base body. Its response fills the Session with engagement config, visitor
 * id, connector id, identities and entry points. With sync true, the EngagementResponse is
 * delivered as soon as the session is updated; otherwise an AcCdnRequest first loads the
 * engagement's language and window config. Success and failure both reach the EngagementCallback
 * through Environment.current().post.
 */
package engagement

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import environment.Environment
import model.Engagement
import model.EngagementDetails
import params.MonitoringParams
import callbacks.EngagementCallback
import callbacks.MonitoringErrorType
import responses.EngagementResponse
import requests.MonitoringHttpRequest
import requests.GetEngagementHttpRequest
import org.json.JSONException
import org.json.JSONObject
import core.ChatCallback
import telemetry.RequestType
import com.altarex.R
import model.Identity

/**
 * Extension of [engagement.BaseMonitoringRequest] to create request GetEngagement.
 */
class GetEngagementRequest(
    context: Context,
    private val identities: List<Identity>?,
    private val params: MonitoringParams?,
    token: String?,
    private val callback: EngagementCallback,
    private val sync: Boolean
) : BaseMonitoringRequest(context, identities, params, token) {
    @Throws(JSONException::class)
    override fun buildRequestBody(
        identities: List<Identity>?,
        params: MonitoringParams?
    ): JSONObject {
        val requestBody: JSONObject = super.buildRequestBody(identities, params)
        requestBody.put(KEY_CLIENT_PROPERTIES, buildClientProperties())
        return requestBody
    }

    /**
     * appVersion falls back to Unavailable when the package lookup throws NameNotFoundException.
     */
    @Throws(JSONException::class)
    private fun buildClientProperties(): JSONObject {
        val clientProperties = JSONObject()
        clientProperties.put(OS_TYPE, CONST_PLATFORM_OS)
        clientProperties.put(OS_VERSION, Build.VERSION.RELEASE)
        var appVersion: String? = "Unavailable"
        try {
            val packageInfo = context.packageManager
                .getPackageInfo(context.packageName, 0)
            appVersion = packageInfo.versionName
        } catch (ignored: PackageManager.NameNotFoundException) {
        }
        clientProperties.put(APP_VERSION, appVersion)
        clientProperties.put(DEVICE_FAMILY, CONST_DEVICE_FAMILY)
        return clientProperties
    }

    override fun onRequestFailed(
        errorType: MonitoringErrorType,
        exception: Exception?
    ) {
        // Failure and success are both handed to Environment.current().post rather than called
        // directly from the HTTP callback.
        Environment.current().post { callback.onError(errorType, exception) }
    }

    private fun onRequestSuccess(engagementResponse: EngagementResponse) {
        Environment.current().post {
            callback.onSuccess(engagementResponse)
        }
    }

    override fun createHttpRequest(): MonitoringHttpRequest {
        // buildRequestUrl runs here, so the url reflects the session's ids at the moment send
        // starts.
        return GetEngagementHttpRequest(buildRequestUrl(), RequestType.SHARK_GET_ENGAGEMENT_REQ)
    }

    override fun getUrl(): String {
        return context.resources.getString(R.string.get_engagement_url)
    }

    override fun onResponse(response: String) {
        // Session fields are written before delivery, so the callback can read the new engagement
        // config and visitor id from the session.
        val engagement = Engagement.fromJson(response)
        // Store engagement information as session properties
        session?.setEngagementConfig(engagement.engagementConfig())
        session?.setVisitorId(engagement.visitorId())
        try {
            // Only the first EngagementDetails entry supplies the connector id; with no entries,
            // the safe calls pass null.
            session?.setConnectorId(engagement.engagementDetails()?.firstOrNull()?.connectorId)
        } catch (ignored: NullPointerException) {
            val exception: Exception =
                IllegalArgumentException("No connectorId because EngagementDetails is null")
            onRequestFailed(MonitoringErrorType.PARAMETER_MISSING, exception)
            return
        }
        // Identities and entry points are stored only when non-empty, and the identities are
        // copied into a new ArrayList.
        if (identities != null && !identities.isEmpty()) {
            session?.setIdentities(
                ArrayList(identities)
            )
        }
        if (params?.entryPoints() != null && params.entryPoints().length() > 0) {
            session?.setEntryPoints(params.entryPoints())
        }
        val engagementResponse = EngagementResponse(engagement)
        // Deliver directly, or first load the engagement's window configuration.
        if (sync) {
            onRequestSuccess(engagementResponse)
        } else {
            loadEngagementWindow(engagementResponse)
        }
    }

    private fun loadEngagementWindow(engagementResponse: EngagementResponse) {
        // Only the first details entry's campaign, engagement and revision ids drive the AcCdn
        // fetch. With no entry, the request fails with REQUEST_ERROR.
        val engagement: EngagementDetails? = engagementResponse.engagementDetails?.firstOrNull()
        if (engagement == null) {
            onRequestFailed(
                MonitoringErrorType.REQUEST_ERROR,
                IllegalStateException("Failed to receive enagagementDetails")
            )
            return
        }
        // Any AcCdn or window-config failure is reported as REQUEST_ERROR, and the session fields
        // already written in onResponse stay as they are.
        val callback = (object : ChatCallback<Any?, Exception> {
            override fun onSuccess(result: Any?) {
                handleDone(result as Unit?)
            }

            override fun onError(e: Exception?) {
                onRequestFailed(
                    MonitoringErrorType.REQUEST_ERROR,
                    e
                )
            }

            fun handleDone(result: Unit?) {
                onRequestSuccess(engagementResponse)
            }
        })
        val acRunRequest = AcCdnRequest(
            engagement.campaignId,
            engagement.engagementId,
            engagement.revision,
            callback
        )
        acRunRequest.fetchAcCdn()
    }

    companion object {
        /**
         * Fixed values sent in clientProperties under deviceFamily and os.
         */
        private const val CONST_DEVICE_FAMILY = "MOBILE"
        private const val CONST_PLATFORM_OS = "ANDROID"

        // GetEngagement request body keys
        private const val KEY_CLIENT_PROPERTIES = "clientProperties"
        private const val OS_TYPE = "os"
        private const val OS_VERSION = "osVersion"
        private const val APP_VERSION = "appVersion"
        private const val DEVICE_FAMILY = "deviceFamily"
    }
}
