/*
 * Collects providers and, on the first get, resolves each into a shared set of values; providers
 * added later are resolved at once and their values join the same set.
 */
package app.runtime;

import javax.inject.Provider;

import java.util.Collection;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

class ProviderSet implements Provider {
   private volatile Set pending = null;
   private volatile Set resolved = null;

   ProviderSet(Collection providers) {
      this.pending = Collections.newSetFromMap(new ConcurrentHashMap());
      this.pending.addAll(providers);
   }

   /**
    * The collection must actually be a Set, or the cast throws ClassCastException.
    */
   static ProviderSet fromCollection(Collection providers) {
      Set set = (Set)providers;
      return new ProviderSet(set);
   }

   private synchronized void drainPending() {
      for (Provider provider : (Set<Provider>) this.pending) {
         this.resolved.add(provider.get());
      }

      this.pending = null;
   }

   synchronized void addProvider(Provider provider) {
      if (this.resolved == null) {
         this.pending.add(provider);
      } else {
         this.resolved.add(provider.get());
      }

   }

   // Resolves all collected providers on first access.
   @Override
   public Set get() {
      if (this.pending != null) {
         synchronized(this) {
            if (this.pending != null) {
               // resolved is assigned before draining, so any addProvider after this point
               // resolves directly instead of queueing.
               this.resolved = Collections.newSetFromMap(new ConcurrentHashMap());
               this.drainPending();
            }
         }
      }

      // The unmodifiable view wraps the live set, so values added later also show in views
      // returned earlier.
      return Collections.unmodifiableSet(this.resolved);
   }
}
