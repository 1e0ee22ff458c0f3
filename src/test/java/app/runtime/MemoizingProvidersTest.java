/*
 * Checks ScopedProvider, Lazy and ProviderSet against counting() providers, whose calls field
 * records how often a delegate was asked. Scoped and lazy providers must ask once, even when the
 * result is null. A scoped provider that is re-entered and gives a different result must fail. A
 * ProviderSet resolves its providers only on the first get(), and resolves a provider added later
 * at once.
 */
package app.runtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import app.inject.ScopedProvider;

import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import javax.inject.Provider;

import org.junit.Test;

/** The memoizing providers: ScopedProvider, Lazy and ProviderSet. */
public class MemoizingProvidersTest {

    private final AtomicInteger calls = new AtomicInteger();

    private Provider counting(Object value) {
        return () -> {
            calls.incrementAndGet();
            return value;
        };
    }

    @Test
    public void scopedProviderAsksItsDelegateOnceEvenForNull() {
        Provider scoped = ScopedProvider.ensureScoped(counting(null));
        assertNull(scoped.get());
        assertNull(scoped.get());
        assertEquals(1, calls.get());
        // Wrapping a provider that is already scoped gives back the same instance rather than a
        // second layer.
        assertSame(scoped, ScopedProvider.wrap(scoped));
    }

    @Test
    public void scopedProviderReenteredWithAnotherResultFails() {
        Provider[] self = new Provider[1];
        // The first call re-enters get() from inside itself. The inner call returns "inner", so
        // the outer result becomes "inner outer", a second, different value for one provider,
        // which must end in an IllegalStateException.
        self[0] = ScopedProvider.ensureScoped(() -> calls.incrementAndGet() == 1 ? self[0].get() + " outer" : "inner");
        try {
            self[0].get();
            fail();
        } catch (IllegalStateException expected) {
            assertTrue(expected.getMessage().contains("circular dependency"));
        }
    }

    @Test
    public void lazyAsksItsProviderOnce() {
        Lazy lazy = new Lazy(counting("value"));
        assertEquals("value", lazy.get());
        assertEquals("value", lazy.get());
        assertEquals(1, calls.get());
    }

    @Test
    public void providerSetResolvesOnFirstGetAndLaterProvidersAtOnce() {
        ProviderSet set = ProviderSet.fromCollection(Set.of(counting("a"), counting("b")));
        assertEquals(0, calls.get());
        Set values = set.get();
        assertEquals(Set.of("a", "b"), values);

        set.addProvider(counting("c"));
        assertEquals(3, calls.get());
        // The set returned earlier now holds c as well, so the added provider was resolved into
        // that same set.
        assertEquals(Set.of("a", "b", "c"), values);
        set.get();
        assertEquals(3, calls.get());
    }
}
