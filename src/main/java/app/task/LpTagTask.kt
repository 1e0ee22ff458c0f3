/*
 * Fetches the LP tag configuration for the task's account and turns the response into completion
 * or failure. Each execute opens a DialogTracker entry that every callback path closes before
 * reporting or rescheduling. A changed service map is reported as a CSDS failure, and a
 * RetryException reschedules execute after its timeout until retryCount reaches the error's
 * maxRetries.
 */
package app.task

import ams.dialogs.DialogTracker
import logging.Logger
import connection.BrandManager
import utils.AsyncExecutor
import utils.CacheProvider
import app.push.LpTagRequest
import app.push.LpTagRequest.LpTagConfig
import app.push.LpTagRequest.RetryException
import javax.net.ssl.SSLPeerUnverifiedException
import java.util.concurrent.atomic.AtomicInteger
import core.AppContext
import sdk.SdkConfig
import core.ChatCallback
import messaging.core.ErrorType
import messaging.core.TaskType

class LpTagTask(private val accountsController: BrandManager,
                private val brandId: String) : BaseTask() {

    /**
     * Counts retries across every execute of this task instance, so the limit applies to the
     * task's whole lifetime rather than per call.
     */
    private val retryCount = AtomicInteger()

    override fun getName(): String {
        return "LPTagTask"
    }

    override fun execute() {
        Logger.debug("LPTagTask", "Running LPTag task...")
        DialogTracker.begin()
        val connectors = accountsController.getConnectors(accountId)
        val settings = SdkConfig.getInstance()
        val cache = CacheProvider.cacheFor(AppContext.instance.applicationContext)
        LpTagRequest(settings.domain, accountId, connectors, cache, LpTagCallback()).execute()
    }

    private inner class LpTagCallback : ChatCallback<LpTagConfig, Exception> {
        override fun onSuccess(data: LpTagConfig?) {
            when {
                // When isServiceMapChanged reports a difference for the returned map, which is
                // null if data is null, the task fails with CSDS instead of completing.
                accountsController.isServiceMapChanged(accountId, data?.serviceMap) -> {
                    Logger.debug("LPTagTask",
                        "onSuccess: One of the CSDS values had changed. Return error")
                    DialogTracker.end()
                    callback.onFailure(TaskType.CSDS,
                        ErrorType.CSDS,
                        Exception("New Lp tag values were set."))
                }
                else -> {
                    DialogTracker.end()
                    callback.onComplete()
                }
            }
        }

        override fun onError(throwable: Exception?) {
            DialogTracker.end()
            when (throwable) {
                is SSLPeerUnverifiedException -> {
                    // An errorType of INVALID_CERTIFICATE is one of the cases that
                    // ConcurrentTaskCallback.shouldPropagateError always forwards.
                    callback.onFailure(TaskType.INVALID_CERTIFICATE,
                        ErrorType.INVALID_CERTIFICATE,
                        throwable)
                }
                is RetryException -> {
                    // Retry with the delay and the limit carried by the error
                    val value = retryCount.get()
                    // Example with maxRetries 3: errors seen at counts 0, 1 and 2 reschedule, and
                    // the fourth RetryException fails with CSDS. compareAndSet increments only if
                    // no other thread changed the count in the meantime.
                    if (value < throwable.maxRetries) {
                        retryCount.compareAndSet(value, value + 1)
                        AsyncExecutor.schedule({ execute() }, throwable.timeout)
                    } else {
                        val error = Exception("Failed to perform lp tag request")
                        callback.onFailure(TaskType.CSDS, ErrorType.CSDS, error)
                    }
                }
                else -> {
                    callback.onFailure(TaskType.CSDS, ErrorType.CSDS, throwable)
                }
            }
        }
    }

    companion object
}
