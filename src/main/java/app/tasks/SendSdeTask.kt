/*
 * Sends an SDE request built from the context, monitoring configs, monitoring params and callback
 * each time the task runs.
 */
package app.tasks

import android.content.Context
import callbacks.MonitoringCallback
import engagement.SendSdeRequest
import logging.Logger
import model.Identity
import params.MonitoringParams
import task.Task

internal class SendSdeTask(private val context: Context,
                           private val monitoringConfigs: List<Identity>?,
                           private val monitoringParams: MonitoringParams?,
                           private val callback: MonitoringCallback) : Task {

    /**
     * The args map is not read, and no task is chained after this one, so results arrive only
     * through the callback.
     */
    override fun executeNextTask(args: Map<String, Any?>) {
        Logger.info(TAG, "executeNextTask: Starting SendSDETask")
        SendSdeRequest(context, monitoringConfigs, monitoringParams, callback).send()
    }

    companion object {
        private val TAG = "SendSDETask"
    }
}
