/*
 * Publishes events to handlers registered per event type, running each handler on the executor it
 * subscribed with. Until flushPending is called, published events are only queued; flushing
 * replays them in publish order and switches publish to direct dispatch.
 */
package app.runtime;

import com.google.firebase.components.Preconditions;
import com.google.firebase.events.Event;
import com.google.firebase.events.EventHandler;
import com.google.firebase.events.Publisher;

import events.Subscriber;

import java.util.ArrayDeque;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

class EventBus implements Subscriber, Publisher {
   private final Executor callbackExecutor;
   /**
    * Maps event type to a ConcurrentHashMap of handler to executor; subscribing the same handler
    * again for a type keeps only the newest executor.
    */
   private final Map subscribers = new HashMap();
   // Holds events published before flushPending() runs; null afterwards.
   private Queue pendingEvents = new ArrayDeque();

   EventBus(Executor executor) {
      this.callbackExecutor = executor;
   }

   /**
    * Returns the live entry set of the type's concurrent map rather than a copy, so dispatch can
    * iterate it outside the lock while subscribe adds to it.
    */
   private synchronized Set subscribersFor(Event event) {
      Map handlers = (Map)this.subscribers.get(event.getType());
      Set result;
      if (handlers == null) {
         result = Collections.emptySet();
      } else {
         result = handlers.entrySet();
      }

      return result;
   }

   private static void dispatchTo(Map.Entry entry, Event event) {
      ((EventHandler)entry.getKey()).handle(event);
   }

   @Override
   public synchronized void subscribe(Class type, Executor executor, EventHandler handler) {
      Preconditions.checkNotNull(type);
      Preconditions.checkNotNull(handler);
      Preconditions.checkNotNull(executor);
      if (!this.subscribers.containsKey(type)) {
         this.subscribers.put(type, new ConcurrentHashMap());
      }

      ((ConcurrentHashMap)this.subscribers.get(type)).put(handler, executor);
   }

   @Override
   public void publish(Event event) {
      Preconditions.checkNotNull(event);
      // Only the queue check holds the lock; handlers are scheduled outside it.
      synchronized(this) {
         Queue pending = this.pendingEvents;
         if (pending != null) {
            pending.add(event);
            return;
         }
      }

      for (Map.Entry entry : (Set<Map.Entry>) this.subscribersFor(event)) {
         ((Executor)entry.getValue()).execute(new Runnable() {
            public void run() {
               EventBus.dispatchTo(entry, event);
            }
         });
      }

   }

   // Stops queueing and delivers every event that was published while queueing was active.
   void flushPending() {
      Collection pending;
      synchronized(this) {
         pending = this.pendingEvents;
         if (pending != null) {
            // Setting the queue to null under the lock makes each later publish dispatch directly
            // and makes a second flush do nothing.
            this.pendingEvents = null;
         } else {
            pending = null;
         }
      }

      // Events published by other threads during this loop can be dispatched before the remaining
      // queued ones.
      if (pending != null) {
         for (Event event : (Collection<Event>) pending) {
            this.publish(event);
         }
      }
   }
}
