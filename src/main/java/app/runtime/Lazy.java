/*
 * Wraps a provider so its value is created on the first get and the same value is returned
 * afterwards, across threads.
 */
package app.runtime;

import javax.inject.Provider;

public class Lazy implements Provider {
   /**
    * A private sentinel marks "not created yet", so a null from the provider is cached like any
    * other value.
    */
   private static final Object UNINITIALIZED = new Object();
   private volatile Object instance;
   private volatile Provider provider;

   public Lazy(Provider provider) {
      this.instance = UNINITIALIZED;
      this.provider = provider;
   }

   // Double-checked initialization: the wrapped provider is asked once and then released.
   @Override
   public Object get() {
      Object result = this.instance;
      if (result == UNINITIALIZED) {
         synchronized(this) {
            result = this.instance;
            if (result == UNINITIALIZED) {
               result = this.provider.get();
               this.instance = result;
               // Dropping the provider lets it be garbage collected once its value exists.
               this.provider = null;
            }
         }
      }

      return result;
   }
}
