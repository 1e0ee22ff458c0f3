/*
 * Asks the server for a brand's pending proactive messages when both the proactive-messaging and
 * pending flags are enabled, and completes at once when either flag is off. The command's result
 * becomes the task's onComplete or onFailure; the returned messages are only counted in a log
 * line.
 */
package app.task

import logging.Logger
import pusher.CommandContext
import pusher.GetPendingProactiveMessagesCommand
import connection.BrandManager
import app.res.ids.IntResIds
import core.ChatCallback
import pusher.ProactiveMessage
import messaging.core.AppContainer
import messaging.core.ErrorType
import messaging.core.TaskType
import config.ConfigReader

class GetPendingPrmsgTask(private val brandId: String,
                          private val accountsController: BrandManager) : BaseTask() {

    override fun getName(): String {
        return "GetPendingPRMSGTask"
    }

    override fun execute() {
        Logger.debug("GetPendingPRMSGTask", "Running GetPendingPRMSGTask task...")
        // Both flags must be true; otherwise the else branch reports success without sending any
        // request.
        if (ConfigReader.getBoolean(IntResIds.PRMSG_ENABLED)
            && ConfigReader.getBoolean(IntResIds.PENDING_ENABLED)) {
            val messagingController = AppContainer.getInstance().messagingController
            val commandContext = CommandContext(brandId, messagingController)
            val appId = commandContext.appId
            val authParams = accountsController.getAuthenticationParams(brandId)

            val callback: ChatCallback<List<ProactiveMessage>, Exception> = object : ChatCallback<List<ProactiveMessage>, Exception> {
                override fun onSuccess(t: List<ProactiveMessage>?) {
                    Logger.debug("GetPendingPRMSGTask",
                        "GetPendingProactiveMessagesCommand onSuccess ${t?.size}")
                    // The qualified label selects the task's callback property rather than the
                    // local callback value being defined here.
                    this@GetPendingPrmsgTask.callback.onComplete()
                }

                override fun onError(throwable: Exception?) {
                    Logger.debug("GetPendingPRMSGTask",
                        "GetPendingProactiveMessagesCommand onError ${throwable?.message}")
                    // Every error from the command is reported as GET_PENDING_PRMSG with
                    // ErrorType.UNKNOWN, whatever its cause.
                    this@GetPendingPrmsgTask.callback.onFailure(TaskType.GET_PENDING_PRMSG,
                        ErrorType.UNKNOWN, throwable)
                }
            }
            GetPendingProactiveMessagesCommand(messagingController, brandId, appId,
                authParams, callback).execute()
        } else {
            Logger.debug("GetPendingPRMSGTask", "Not sending request to get pending prmsg")
            callback.onComplete()
        }
    }

    companion object
}
