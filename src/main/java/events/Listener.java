package events;

/**
 * A listener a host hook registers (LifecycleHooks.registerListener).
 */
public interface Listener {
}
