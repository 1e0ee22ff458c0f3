package app.tasks

import app.push.LpTagRequest
import app.push.LpTagRequest.LpTagConfig
import app.push.LpTagRequest.RetryException
import auth.AuthenticationParams
import cache.ParamsCache
import callbacks.ErrorCallback
import callbacks.MonitoringErrorType
import core.AppContext
import core.ChatCallback
import errors.ErrorCode
import utils.AsyncExecutor
import utils.CacheProvider.cacheFor
import java.util.concurrent.atomic.AtomicInteger
import logging.Logger
import sdk.SdkConfig
import task.Task

/**
 * Obtains the LP Tag domains. A failed request may be retried after the delay provided by the LP Tag request
 */
internal class LpTagTask(private val brandId: String,
                         val paramsCache: ParamsCache,
                         private val authParams: AuthenticationParams?,
                         val callback: ErrorCallback,
                         val nextTask: Task) : Task {
    /**
     * Shared by every run of this instance and never reset, so retries count across the whole task
     * lifetime.
     */
    private val retryCounter = AtomicInteger()

    override fun executeNextTask(args: Map<String, Any?>) {
        Logger.info(TAG, "executeNextTask: Starting LPTagTask")

        // The lookup domain is read on each run, so a retry uses the current setting.
        with(AppContext.instance) {
            val domain = SdkConfig.getInstance().domain
            val connectors = authParams?.connectors
            val drsCache = cacheFor(applicationContext)

            val lpTagRequest = LpTagRequest(domain, brandId, connectors, drsCache, LpTagCallback())
            lpTagRequest.execute()
        }
    }

    /**
     * Handles the success and failure scenarios for the LP tag call. The LP tag call has retry implemented.
     */
    private inner class LpTagCallback : ChatCallback<LpTagConfig, Exception> {
        override fun onSuccess(config: LpTagConfig?) {
            // Verify the map is valid
            val domainMap = config?.serviceMap
            // A null config or empty map ends the chain: the error is reported and nextTask never
            // runs.
            if (domainMap.isNullOrEmpty()) {
                Logger.error(TAG, ErrorCode.ERR_0000000D, "execute: Received empty LP Tag domain map")
                AppContext.instance.mainHandler.post { callback.report(MonitoringErrorType.CSDS_ERROR, null) }
                return
            }
            Logger.info(TAG, "$domainMap")

            // Filter out mappings where the key or value is blank
            val cleanedDomainMap = domainMap.entries
                    .map {
                        // Null or blank keys and values are dropped with their entry, e.g. {"a" to
                        // "x", "b" to " "} keeps only "a".
                        Pair(it.key?.takeUnless { key -> key.isBlank() }, it.value?.takeUnless { value -> value.isBlank() })
                    }
                    .mapNotNull { (key, value) ->
                        if (key != null && value != null) key to value else null
                    }
                    .toMap()

            // Store the domain map for future requests
            paramsCache.store(HashMap(cleanedDomainMap))

            // Continue to next task
            Logger.debug(TAG, "Calling the next request...")
            nextTask.executeNextTask()
        }

        override fun onError(ex: Exception?) {
            if (ex is RetryException) {
                // With maxRetries 2 the request runs at most three times: counts 0 and 1 retry,
                // count 2 reports the error.
                val retries = retryCounter.get()
                val maxRetries = ex.maxRetries

                // If the amount of retries is less than the max retry count provided, retry this task
                if (retries < maxRetries) {
                    // Increments only if the count is unchanged since it was read; the retry is
                    // scheduled either way.
                    retryCounter.compareAndSet(retries, retries + 1)
                    // Reruns the whole task with a new request after ex.timeout.
                    AsyncExecutor.schedule({ executeNextTask() }, ex.timeout)
                } else {
                    // The RetryException itself is not reported; the callback gets this generic
                    // exception.
                    postError(Exception("Failed to perform lp tag request"))
                }
            } else {
                postError(ex)
            }
        }

        /**
         * Presents a failure to fetch LP tag domains to the client
         */
        private fun postError(ex: Exception?) {
            Logger.error(TAG, ErrorCode.ERR_0000000E, "onError: ", ex)
            AppContext.instance.mainHandler.post { callback.report(MonitoringErrorType.CSDS_ERROR, ex) }
        }
    }

    companion object {
        private val TAG = "LPTagTask"
    }
}
