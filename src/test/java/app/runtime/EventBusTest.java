/*
 * Checks EventBus delivery: each handler is run through the executor it subscribed with, and only
 * for events of its type, and events published before the first flushPending() are held and then
 * delivered in order. QueueExecutor lets a test see queued deliveries before running them.
 * handler() records each delivery in heard as name:payload.
 */
package app.runtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.firebase.events.Event;
import com.google.firebase.events.EventHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import org.junit.Test;

public class EventBusTest {

    /** Holds what it is given until run() runs it. */
    static class QueueExecutor implements Executor {
        final List<Runnable> tasks = new ArrayList<>();

        @Override
        public void execute(Runnable command) {
            tasks.add(command);
        }

        void run() {
            // Iterates over a copy, so a task queued while another runs waits for the next run()
            // instead of breaking this loop's iteration.
            for (Runnable task : new ArrayList<>(tasks)) {
                tasks.remove(task);
                task.run();
            }
        }
    }

    private final List<String> heard = new ArrayList<>();

    private EventHandler handler(String name) {
        return event -> heard.add(name + ":" + event.getPayload());
    }

    @Test
    public void eachHandlerGetsEventsOfItsTypeOnItsOwnExecutor() {
        EventBus bus = new EventBus(Runnable::run);
        // Flushed at once, so the publish below is delivered rather than held.
        bus.flushPending();
        QueueExecutor first = new QueueExecutor();
        QueueExecutor second = new QueueExecutor();
        bus.subscribe(String.class, first, handler("text"));
        bus.subscribe(Integer.class, second, handler("number"));

        bus.publish(new Event<>(String.class, "hello"));

        assertEquals(1, first.tasks.size());
        assertTrue(second.tasks.isEmpty());
        assertTrue(heard.isEmpty());
        first.run();
        assertEquals(List.of("text:hello"), heard);
    }

    @Test
    public void eventsPublishedBeforeFlushReachALateSubscriberInOrder() {
        EventBus bus = new EventBus(Runnable::run);
        bus.publish(new Event<>(String.class, "one"));
        bus.publish(new Event<>(String.class, "two"));
        bus.subscribe(String.class, Runnable::run, handler("late"));
        // Nothing is delivered yet: both events are held until the first flush.
        assertTrue(heard.isEmpty());

        bus.flushPending();
        // The second flush repeats nothing, so heard gets each held event only once, followed by
        // the event published afterwards.
        bus.flushPending();
        bus.publish(new Event<>(String.class, "three"));

        assertEquals(List.of("late:one", "late:two", "late:three"), heard);
    }
}
