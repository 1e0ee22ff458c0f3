package events;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.util.DispatchThread;
import bus.BusEvent;
import handlers.EventVisitor;
import subscribers.MessageSubscriber;

/**
 * The one event bus. Posted objects are delivered in order on the bus thread: a bus event is
 * dispatched to every registered EventVisitor, any other object (connection parameters, requests)
 * goes to every registered MessageSubscriber.
 */
public final class EventBus {

    private static final EventBus INSTANCE = new EventBus();

    private final List<Object> subscribers = new CopyOnWriteArrayList<>();
    private final DispatchThread thread = new DispatchThread("EventBus");

    private EventBus() {
    }

    public static EventBus getInstance() {
        return INSTANCE;
    }

    public static EventBus getDefault() {
        return INSTANCE;
    }

    public static EventBus instance() {
        return INSTANCE;
    }

    public void register(Object subscriber) {
        subscribers.add(subscriber);
    }

    public void unregister(Object subscriber) {
        subscribers.remove(subscriber);
    }

    public void post(Object message) {
        thread.post(() -> deliver(message));
    }

    public void send(Object request) {
        post(request);
    }

    private void deliver(Object message) {
        for (Object subscriber : subscribers) {
            if (message instanceof BusEvent) {
                if (subscriber instanceof EventVisitor) {
                    ((BusEvent) message).dispatch((EventVisitor) subscriber);
                }
            } else if (subscriber instanceof MessageSubscriber) {
                ((MessageSubscriber) subscriber).onMessage(message);
            }
        }
    }
}
