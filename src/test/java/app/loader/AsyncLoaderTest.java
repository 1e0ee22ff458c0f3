/*
 * Checks that the loader returned by LoaderFactory.Companion.wrap shares one fetch among
 * concurrent callers and starts a fresh fetch once that one has finished. The inner loader counts
 * each fetch and suspends on a CompletableDeferred gate, so both callers stay pending until the
 * test completes the gate. The coroutines run on the Unconfined dispatcher, so each one runs up to
 * its first suspension inside fetch() before the test's next line.
 */
package app.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.CompletableDeferred;
import kotlinx.coroutines.CompletableDeferredKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.future.FutureKt;

import org.junit.Test;

public class AsyncLoaderTest {

    /** Counts its fetches; each one waits for the gate. */
    private final AtomicInteger fetches = new AtomicInteger();
    /**
     * Created incomplete and with no parent job, so every fetch suspends in await until the test
     * completes it; any fetch after that gets its value without suspending.
     */
    private final CompletableDeferred<Object> gate = CompletableDeferredKt.CompletableDeferred(null);
    private final AsyncLoader loader = new AsyncLoader() {
        @Override
        public Object process(Object value, Continuation<? super Object> continuation) {
            return value;
        }

        @Override
        public Object fetch(Continuation<? super Object> continuation) {
            fetches.incrementAndGet();
            return gate.await(continuation);
        }
    };
    /**
     * Unconfined starts each coroutine on the calling thread, which is why the fetch count can be
     * read as soon as fetch() returns.
     */
    private final CoroutineScope scope = CoroutineScopeKt.CoroutineScope(Dispatchers.getUnconfined());

    private CompletableFuture<Object> fetch(AsyncLoader wrapped) {
        return FutureKt.future(scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                (coroutineScope, continuation) -> wrapped.fetch(continuation));
    }

    @Test
    public void concurrentFetchesShareOneAndALaterFetchStartsAnew() throws Exception {
        AsyncLoader wrapped = AsyncLoader.LoaderFactory.Companion.wrap(loader);
        CompletableFuture<Object> first = fetch(wrapped);
        CompletableFuture<Object> second = fetch(wrapped);
        // Both calls are suspended, yet the inner fetch ran only once, so the second caller joined
        // the first one's fetch.
        assertEquals(1, fetches.get());
        assertFalse(first.isDone() || second.isDone());

        gate.complete("data");
        assertEquals("data", first.get(5, TimeUnit.SECONDS));
        assertEquals("data", second.get(5, TimeUnit.SECONDS));

        // The shared fetch has finished, so this call reaches the inner loader again, which makes
        // the count two.
        assertEquals("data", fetch(wrapped).get(5, TimeUnit.SECONDS));
        assertEquals(2, fetches.get());
    }
}
