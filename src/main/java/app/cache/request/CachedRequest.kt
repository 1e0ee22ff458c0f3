/*
 * Builds CachedRequest objects that keep the options map and a cache-control setting alongside the
 * state that BaseRequest takes from the builder. Outside code can only get one through the
 * companion factories, and both of them end in the private constructor.
 */
package app.cache.request

import app.request.BaseRequest
import app.request.RequestBuilder
import com.facebook.react.bridge.ReadableMap

/**
 * Request that carries its options map and the cache-control setting it was created with.
 */
internal class CachedRequest private constructor(
    builder: RequestBuilder,
    val options: ReadableMap?,
    val cacheControl: CacheControl
) : BaseRequest(builder) {

    companion object {
        @JvmStatic
        fun create(
            builder: RequestBuilder,
            options: ReadableMap?
        ): CachedRequest {
            // No cacheControl is passed here, so every request made through create gets
            // CacheControl.DEFAULT.
            return createWithCacheControl(
                builder = builder,
                options = options
            )
        }

        /**
         * Callers that need a setting other than the default use this method.
         */
        fun createWithCacheControl(
            builder: RequestBuilder,
            options: ReadableMap?,
            cacheControl: CacheControl = CacheControl.DEFAULT
        ): CachedRequest {
            return CachedRequest(
                builder = builder,
                options = options,
                cacheControl = cacheControl
            )
        }
    }
}
