/*
 * Defines suspending loaders and a wrapper, made by LoaderFactory.wrap, whose fetch delegates to
 * another loader while sharing one in-flight result.
 */
package app.loader

import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

interface AsyncLoader {
    suspend fun process(value : Any?) : Any?
    suspend fun fetch() : Any?

    abstract class LoaderFactory {
        class DeferredLoader(private val loader : AsyncLoader): AsyncLoader {
            private var deferred: Deferred<Any?>? = null

            override suspend fun process(value: Any?): Any? {
                TODO("Not yet implemented")
            }

            // Concurrent callers share the pending fetch until it has completed.
            override suspend fun fetch(): Any? = coroutineScope {
                    // A pending Deferred is reused; otherwise a new async call to the wrapped
                    // loader is stored, and a child coroutine clears it once that call completes,
                    // so the next fetch starts a new one.
                    deferred ?: async {
                        loader.fetch()
                    }.also { newDeferred ->
                        deferred = newDeferred
                        launch {
                            newDeferred.join()
                            deferred = null
                        }
                    }
            }.await()
        }

        companion object {
            fun wrap(loader: AsyncLoader): AsyncLoader {
                return DeferredLoader(loader)
            }
        }
    }

}
