package app.tasks

import android.content.Context
import callbacks.EngagementCallback
import engagement.GetEngagementRequest
import logging.Logger
import monitoring.MonitoringParams
import task.Task

/**
 * Sends the get engagement request for the given campaigns
 */
internal class GetEngagementTask(private val context: Context,
                                 private val campaigns: List<EngagementAttributes>?,
                                 private val monitoringParams: MonitoringParams?,
                                 private val callback: EngagementCallback,
                                 private val shouldPrepareConnection: Boolean) : Task {
    /**
     * A missing, non-string or empty token reaches the request as null. Nothing is chained after
     * this task; results arrive only through callback.
     */
    override fun executeNextTask(args: Map<String, Any?>) {
        Logger.info(TAG, "executeNextTask: Starting GetEngagementTask")

        // Use the token from the args only if it is a non-empty string
        val token = if (args[TOKEN_STR] is String && (args[TOKEN_STR] as String).isNotEmpty()) (args[TOKEN_STR] as String) else null

        val engagementRequest = GetEngagementRequest(context, campaigns, monitoringParams, token, callback, shouldPrepareConnection)
        engagementRequest.send()
    }

    companion object {
        private val TAG = "GetEngagementTask"
        private const val TOKEN_STR = "token"
    }
}
