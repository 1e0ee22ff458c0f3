/*
 * Optional setup and listener-registration hooks whose defaults do nothing.
 */
package app.hosting;

import events.Listener;

public interface LifecycleHooks {
    default void initialize() {

    }

    default void registerListener(Listener listener) {

    }
}
