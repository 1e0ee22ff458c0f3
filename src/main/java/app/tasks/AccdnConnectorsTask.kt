package app.tasks

import app.push.AccdnConnectorsRequest
import auth.AuthenticationParams
import cache.ParamsCache
import callbacks.ErrorCallback
import callbacks.MonitoringErrorType
import core.AppContext
import core.ChatCallback
import errors.ErrorCode
import logging.Logger
import org.json.JSONArray
import org.json.JSONObject
import task.Task

/**
 * Handles the logic for ACCDN connectors.
 * Note: Any errors originating from this class will stop the flow of tasks for this connection.
 */
internal class AccdnConnectorsTask(private val brandId: String,
                                   private val authParams: AuthenticationParams,
                                   private val paramsCache: ParamsCache,
                                   private val callback: ErrorCallback,
                                   val nextTask: Task) : Task {
    /**
     * Errors end the chain: reportFailure only posts to the error callback and never calls
     * nextTask.
     */
    override fun executeNextTask(args: Map<String, Any?>) {
        // Without a domain in the authentication params there is nothing to match, so skip to the next task
        val domain = getDomain() ?: return nextTask.executeNextTask()

        Logger.info(TAG, "executeNextTask: Starting ACCDNConnectorsTask")
        val connectors = authParams.connectors
        // The request uses the cached domain, not the auth domain; a missing or empty cached one
        // is reported as a failure and no request is sent.
        val request = AccdnConnectorsRequest(paramsCache.domain.orEmpty().ifEmpty { null }
                ?: return reportFailure(Exception("Domain not found")),
                brandId,
                connectors,
                object : ChatCallback<String, Exception> {
                    override fun onError(ex: Exception?) {
                        reportFailure(ex)
                    }

                    override fun onSuccess(responseString: String?) {
                        Logger.info(TAG, "Successfully got connector information: $responseString")

                        // If the response is empty, we cannot find a matching connector id to the domain.
                        // Execute the next task without putting a connectorId in the map.
                        if (responseString.isNullOrEmpty()) {
                            // nextTask is called without args, so no connectorId key is passed on.
                            return nextTask.executeNextTask()
                        }

                        // Invalid JSON, or a configuration that is not an object, throws here and
                        // ends the chain through reportFailure. When nothing matches, connectorId
                        // is passed as null.
                        try {
                            // Find the matching domain among the connectors we already have
                            val connectorId = findMatchingConnectorId(JSONArray(responseString))

                            // Pass in the connector ID to the next task so it can be used
                            nextTask.executeNextTask(mapOf(CONNECTOR_ID_STR to connectorId))
                        } catch (ex: Exception) {
                            reportFailure(ex)
                        }
                    }
                })
        request.execute()
    }

    private fun getDomain(): String? {
        val domain = authParams.domain
        // A blank domain, such as spaces only, is treated the same as no domain.
        return if (domain.isNullOrBlank()) null else domain
    }

    /**
     * Returns the id of the first connector whose configuration.issuerDisplayName equals the auth
     * domain, ignoring case, or null. Example: domain "example.com" matches issuerDisplayName
     * "EXAMPLE.COM".
     */
    private fun findMatchingConnectorId(connectorArray: JSONArray): String? {
        val domain = getDomain()
        val arrayLength: Int = connectorArray.length()

        for (i in 0 until arrayLength) {
            val connectorObject = connectorArray.getJSONObject(i)

            // It is possible for connectorObject not to have these fields
            if (!connectorObject.has(ID_STR) || !connectorObject.has(CONFIGURATION_STR)) {
                continue
            }

            // The displayName of the connector is found in the configuration field
            val configurationObject: JSONObject = connectorObject.getJSONObject(CONFIGURATION_STR)

            // If there is no issuerDisplayName (which is the name we compare to the domain) in the configuration field,
            // move on to the next connector object
            if (domain == null || !configurationObject.has(ISSUER_DISPLAY_NAME_STR)) {
                continue
            }

            // Obtain the displayName from the configuration for comparison with the domain
            val issuerDisplayName = configurationObject.getString(ISSUER_DISPLAY_NAME_STR)

            // If this connector matches the domain, return this ID
            if (domain.equals(issuerDisplayName, ignoreCase = true)) {
                // The id is read untyped and turned into text, so a numeric id 42 becomes "42".
                val resolvedId = connectorObject[ID_STR].toString()

                Logger.info(TAG, "Found valid connector id of $domain: $resolvedId")
                return resolvedId
            }
        }

        return null
    }

    /**
     * Logs the failure and reports it through the error callback. No further tasks are executed.
     *
     * @param ex The exception to be reported to the client
     */
    private fun reportFailure(ex: Exception?) {
        Logger.error(TAG, ErrorCode.ERR_00000163, "Failed to get connector information: $ex")

        // Report through the error callback and do not continue executing tasks
        AppContext.instance.mainHandler.post { callback.report(MonitoringErrorType.ACCDN_ERROR, ex) }
    }

    companion object {
        private val TAG = "ACCDNConnectorsTask"
        private const val ID_STR = "id"
        private const val CONFIGURATION_STR = "configuration"
        private const val ISSUER_DISPLAY_NAME_STR = "issuerDisplayName"
        private const val CONNECTOR_ID_STR = "connectorId"
    }
}
