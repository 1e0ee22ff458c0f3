/*
 * Wraps a provider so that its first result is cached and returned by every later get call. wrap
 * and ensureScoped return the passed provider unchanged when it already has the matching type. get
 * reads a volatile field, checks again under a lock, then stores the value and drops the delegate.
 */
package app.inject;

import scope.Scoped;

import javax.inject.Provider;

import static com.google.firebase.components.Preconditions.checkNotNull;

public final class ScopedProvider implements Provider, Scoped {

  /**
   * Marks that no value is stored yet. Because it is a distinct object, even a null result from
   * the delegate counts as stored.
   */
  private static final Object UNINITIALIZED = new Object();

  /**
   * @return Passed provider if it already is {@link Scoped}, else the provider wrapped into {@link ScopedProvider}.
   */
  public static Scoped wrap(Provider instanceProvider) {
    if (instanceProvider instanceof Scoped) {
      return (Scoped) instanceProvider;
    }
    return new ScopedProvider((Provider) checkNotNull(instanceProvider));
  }

  /**
   * @return Passed provider if it is already scoped or provider wrapped into {@link ScopedProvider}.
   */
  public static Provider ensureScoped(Provider instanceProvider) {
    checkNotNull(instanceProvider);
    if (instanceProvider instanceof ScopedProvider) {
      return instanceProvider;
    }
    return new ScopedProvider(instanceProvider);
  }

  private static Object checkReentrant(Object currentValue, Object newValue) {
    // A reentrant call on the same thread can store a value first. A different second result then
    // points to a dependency cycle.
    if (currentValue != UNINITIALIZED && currentValue != newValue) {
      throw new IllegalStateException("Scoped provider was invoked recursively returning different results: "
          + currentValue + " & " + newValue + ". This is likely due to a circular dependency.");
    }
    return newValue;
  }

  private volatile Object instance = UNINITIALIZED;
  private volatile Provider delegate;

  private ScopedProvider(Provider delegate) {
    this.delegate = delegate;
  }

  @Override
  public Object get() {
    Object tmp = instance;
    if (tmp == UNINITIALIZED) {
      synchronized (this) {
        tmp = instance;
        if (tmp == UNINITIALIZED) {
          tmp = delegate.get();
          instance = checkReentrant(instance, tmp);
          delegate = null;
        }
      }
    }
    return tmp;
  }
}
