package events;

import com.google.firebase.events.EventHandler;

import java.util.concurrent.Executor;

/**
 * Takes handlers for one event type, each called on the executor it was given.
 */
public interface Subscriber {
   void subscribe(Class type, Executor executor, EventHandler handler);
}
