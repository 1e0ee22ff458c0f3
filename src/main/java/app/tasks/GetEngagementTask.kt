package app.tasks

import android.content.Context
import callbacks.EngagementCallback
import engagement.GetEngagementRequest
import logging.Logger
import model.Identity
import params.MonitoringParams
import task.Task

/**
 * Sends the get engagement request for the given campaigns
 */
internal class GetEngagementTask(private val context: Context,
                                 private val campaigns: List<Identity>?,
                                 private val monitoringParams: MonitoringParams?,
                                 private val callback: EngagementCallback,
                                 private val shouldPrepareConnection: Boolean) : Task {
    /**
     * The token is the connector id AccdnConnectorsTask hands on; a missing, non-string or empty
     * one reaches the request as null. Nothing is chained after this task; results arrive only
     * through callback.
     */
    override fun executeNextTask(args: Map<String, Any?>) {
        Logger.info(TAG, "executeNextTask: Starting GetEngagementTask")

        // Use the connector id from the args only if it is a non-empty string
        val token = if (args[TOKEN_STR] is String && (args[TOKEN_STR] as String).isNotEmpty()) (args[TOKEN_STR] as String) else null

        val engagementRequest = GetEngagementRequest(context, campaigns, monitoringParams, token, callback, shouldPrepareConnection)
        engagementRequest.send()
    }

    companion object {
        private val TAG = "GetEngagementTask"
        private const val TOKEN_STR = "connectorId"
    }
}
