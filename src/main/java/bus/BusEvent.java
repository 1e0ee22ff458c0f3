package bus;

import handlers.EventVisitor;

/**
 * An event posted on the event bus. The bus hands it to each registered visitor through dispatch.
 */
public abstract class BusEvent {

    private final String name;

    protected BusEvent(String name) {
        this.name = name;
    }

    public abstract void dispatch(EventVisitor handler);

    @Override
    public String toString() {
        return name;
    }
}
