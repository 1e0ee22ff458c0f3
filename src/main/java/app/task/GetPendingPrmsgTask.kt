package app.task

import logging.Logger
import pusher.CommandContext
import pusher.GetPendingProactiveMessagesCommand
import accounts.AccountsController
import app.res.ids.IntResIds
import sdk.ChatCallback
import messaging.core.AppContainer
import messaging.core.ErrorType
import messaging.core.TaskType
import config.ConfigReader

class GetPendingPrmsgTask(private val brandId: String,
                          private val accountsController: AccountsController) : BaseTask() {

    override fun getName(): String {
        return "GetPendingPRMSGTask"
    }

    override fun execute() {
        Logger.appLog.debug("GetPendingPRMSGTask", "Running GetPendingPRMSGTask task...")
        // Both flags must be enabled; otherwise the task completes without a request, so it counts
        // as success.
        if (ConfigReader.isEnabled(IntResIds.PRMSG_ENABLED)
            && ConfigReader.isEnabled(IntResIds.PENDING_ENABLED)) {
            val messagingController = AppContainer.getInstance().messagingController
            val commandContext = CommandContext(brandId, messagingController)
            val appId = commandContext.getAppId()
            val authParams = accountsController.getAuthenticationParams(brandId)

            val callback: ChatCallback<List<PrMsgInfo>, Exception> = object : ChatCallback<List<PrMsgInfo>, Exception> {
                // The returned list is only logged; any size, including null, completes the task.
                override fun onSuccess(t: List<PrMsgInfo>?) {
                    Logger.appLog.debug("GetPendingPRMSGTask",
                        "GetPendingProactiveMessagesCommand onSuccess ${t?.size}")
                    this@GetPendingPrmsgTask.callback.onComplete()
                }

                override fun onError(throwable: Exception?) {
                    Logger.appLog.debug("GetPendingPRMSGTask",
                        "GetPendingProactiveMessagesCommand onError ${throwable?.message}")
                    // Every error maps to GET_PENDING_PRMSG with ErrorType.UNKNOWN.
                    this@GetPendingPrmsgTask.callback.onFailure(TaskType.GET_PENDING_PRMSG,
                        ErrorType.UNKNOWN, throwable)
                }
            }
            GetPendingProactiveMessagesCommand(messagingController, brandId, appId,
                authParams, callback).execute()
        } else {
            Logger.appLog.debug("GetPendingPRMSGTask", "Not sending request to get pending prmsg")
            // The local callback is out of scope here, so this is the task's own callback.
            callback.onComplete()
        }
    }

    companion object
}
